/*
 * Holds references to the child views of one list row, so an adapter can update them without
 * looking them up again. The single text and icon fields serve rows with one label and one image.
 * The lists serve rows built from several text views, images, table rows or checked text views.
 */
package it.melretix.android.wrapper.util.ui;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextIconViewHolder
{
    private TextView text;
    private ImageView icon;
    /**
     * The lists start empty rather than null, so callers can add to them straight away; each
     * setter replaces the whole list.
     */
    private List<TextView> texts = new ArrayList<TextView>();
    private List<ImageView> icons = new ArrayList<ImageView>();
    private List<TableRow> tabrows = new ArrayList<TableRow>();
    private List<CheckedTextView> checkedTV = new ArrayList<CheckedTextView>();

    public TextView getText()
    {
        return text;
    }
    public void setText(final TextView text)
    {
        this.text = text;
    }
    public ImageView getIcon()
    {
        return icon;
    }
    public void setIcon(final ImageView icon)
    {
        this.icon = icon;
    }
    public List<TextView> getTexts()
    {
        return texts;
    }
    public void setTexts(final List<TextView> texts)
    {
        this.texts = texts;
    }
    public List<ImageView> getIcons()
    {
        return icons;
    }
    public void setIcons(final List<ImageView> icons)
    {
        this.icons = icons;
    }
	public void setTabrows(final List<TableRow> tabrows) {
		this.tabrows = tabrows;
	}
	public List<TableRow> getTabrows() {
		return tabrows;
	}
	public void setCheckedTV(final List<CheckedTextView> checkedTV) {
		this.checkedTV = checkedTV;
	}
	public List<CheckedTextView> getCheckedTV() {
		return checkedTV;
	}
}
