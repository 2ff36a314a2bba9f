/*
 * Adapter that draws Recipe rows into a list. The three flags passed at construction are fixed for
 * the adapter's life and decide which optional views getView fills: a picture loaded from the
 * network with Picasso or found as a drawable by name, and a read-time label. Every row also gets
 * a title and a status icon chosen by GetFlagImg from the row's flag. Row views are recycled, and
 * inflation happens only when no old view is passed in.
 */
package test.mythology;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter<Recipe> {

    Context context;
    int resource;
    boolean isImages,isImagesFromInternet,isReadTime;
    ArrayList<Recipe> recipes;

    public CustomListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Recipe> objects, boolean isImages, boolean isImagesFromInternet, boolean isReadTime) {
        super(context, resource, objects);
        recipes = objects;
        this.context = context;
        this.resource = resource;
        this.isImages = isImages;
        this.isImagesFromInternet = isImagesFromInternet;
        this.isReadTime = isReadTime;
    }

    /**
     * Maps flag 1, 2 and 3 to their icons; 0 and every other value fall back to the noread icon.
     */
    int GetFlagImg(int flag){
        switch (flag){
            case 1:
                return R.drawable.process;
            case 2:
                return R.drawable.done;
            case 3:
                return R.drawable.star;
        }
        return R.drawable.noread;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its earlier content, so every view it shows is set again below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, null, true);
        }


        Recipe recipe = getItem(position);

        if(isImages) {
            ImageView imageView = convertView.findViewById(R.id.imageview_image);

            // Network images are loaded asynchronously into the recycled ImageView; local ones are
            // looked up by drawable name, and getIdentifier returns 0 when no drawable has that
            // name.
            if(isImagesFromInternet)
                Picasso.get()
                        .load(recipe.getImage())
                        .into(imageView);
            else
                imageView.setImageResource(context.getResources().getIdentifier(recipe.getImage(), "drawable", context.getPackageName()));
        }

        TextView textViewName = convertView.findViewById(R.id.textview_title);
        textViewName.setText(recipe.getName());

        ImageView imageViewIcon = convertView.findViewById(R.id.imageview_icon);
        imageViewIcon.setImageResource(GetFlagImg(recipe.getFlag()));

        // The read-time view is only looked up when this flag is set, so layouts without that view
        // still work when it is false.
        if(isReadTime){
        TextView textViewReadTime = convertView.findViewById(R.id.textview_readtime);
        textViewReadTime.setText(recipe.getReadTime());
    }

        return convertView;
    }

}
