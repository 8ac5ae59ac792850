/*
 * Feeds a list with rows that each show a menu text and an optional icon, pairing menus[i] with
 * menuIconIds[i] by index. The icons are decoded once in the constructor and kept as bitmaps.
 * getView reuses recycled row views through a TextIconViewHolder stored in each row's tag, so each
 * bind only sets the text and the icon.
 */
package it.melretix.android.wrapper.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.melretix.android.wrapper.util.LogIt;
import it.melretix.civibankmobile.R;

public class MenuIconAdapter extends BaseAdapter
{
    private static final String  TAG           = "MenuIconAdapter";
    /**
     * Marks a menu entry that has no icon; its bitmap slot stays null, and the row shows an empty
     * ImageView.
     */
    public static final int      NO_ICON         = -1;

    private LayoutInflater          mInflater;
    private Bitmap[]                mIconsOrNull;
    private String[]                mTexts;

    public MenuIconAdapter(final Context context, final String[] menus, final int[] menuIconIds)
    {
        mInflater = LayoutInflater.from(context);

        // Both arrays must be non-null and of equal length. Otherwise only an error is logged, and
        // mTexts and mIconsOrNull stay null.
        if( (menus != null) && (menuIconIds != null) && (menus.length == menuIconIds.length) )
        {
            mIconsOrNull = new Bitmap[menus.length];
            for (int i = 0; i<mIconsOrNull.length; i++)
            {
                if (menuIconIds[i] == NO_ICON)
                {
                    // menu without icon
                    mIconsOrNull[i] = null;
                }
                else
                {
                    // menu with icon
                    mIconsOrNull[i] = BitmapFactory.decodeResource(context.getResources(), menuIconIds[i]);
                }
            }
            // The caller's array is kept by reference, so later changes to its elements show up in
            // the rows.
            mTexts = menus;
        }
        else
        {
            LogIt.e(TAG, "Technical support: Expected same menu texts/icons in MenuIconAdapter");
        }
    }

    @Override
    public int getCount()
    {
        return mTexts.length;
    }

    @Override
    public Object getItem(final int position)
    {
        // Returns the row index itself, boxed as an Integer, rather than the menu text.
        return position;
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        TextIconViewHolder holder;

        if (convertView == null)
        {
            // The row view is built only here, for a row that has no recycled view. With a null
            // parent, the layout root's layout params are not applied.
            convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
            holder = new TextIconViewHolder();

            holder.setText((TextView) convertView.findViewById(R.id.text));
            holder.setIcon((ImageView) convertView.findViewById(R.id.icon));

            // Storing the holder in the tag lets the else branch skip findViewById on recycled
            // rows.
            convertView.setTag(holder);
        }
        else
        {
            holder = (TextIconViewHolder) convertView.getTag();
        }

        holder.getText().setText(mTexts[position]);
        // A recycled row may still show another row's bitmap, so a menu with no icon has to clear
        // the bitmap explicitly.
        if (null == mIconsOrNull[position])
        {
            // menu without icon
            holder.getIcon().setImageBitmap(null);
        }
        else
        {
            // menu with icon
            holder.getIcon().setImageBitmap(mIconsOrNull[position]);
        }

        return convertView;
    }
}
