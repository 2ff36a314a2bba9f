/*
 * Backs a searchable list of Product entries. getFilter narrows the list on a worker thread by a
 * case-insensitive match on the name, then swaps the displayed list on the UI thread. getView
 * binds name and category into recycled rows, and a tap on a row opens Story with that product's
 * id_story and name. Both lists start as the same list passed in: mOriginalValues stays the
 * unfiltered source for each filter pass, while mDisplayedValues drives getCount and getView.
 */
package test.mythology;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class SearchAdapter extends BaseAdapter implements Filterable {
    /**
     * Unfiltered source for each filter pass; the constructor assigns the caller's list by
     * reference, so this field shares that list with the caller.
     */
    private ArrayList<Product> mOriginalValues; //Original Values
    /**
     * List currently shown; it starts as the same reference as mOriginalValues and publishResults
     * replaces it wholesale, so getCount and getView index into the latest filter result.
     */
    private ArrayList<Product> mDisplayedValues;    //Values to be displayed
    LayoutInflater inflater;
    Context context;
    Activity activity;

    public SearchAdapter(Context context, ArrayList<Product> mProductArrayList, Activity activity) {
        this.mOriginalValues = mProductArrayList;
        this.mDisplayedValues = mProductArrayList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
    }


    @Override
    public int getCount() {
        return mDisplayedValues.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final ArrayList<Product> results = new ArrayList<Product>();
                // When no source is held, one is rebuilt by copying the displayed list, so later
                // passes filter from that copy.
                if (mOriginalValues == null)
                    mOriginalValues = new ArrayList<Product>(mDisplayedValues); //saves the original data in mOriginalValues
                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns results(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {
                    // An empty or null query returns the source list itself, so clearing the
                    // search restores every item.
                    oReturn.count = mOriginalValues.size();
                    oReturn.values = mOriginalValues;
                } else {
                    // Both the query and each name are lowercased, so the match ignores case:
                    // "zEu" becomes "zeu" and matches a name "Zeus", which is lowercased to
                    // "zeus".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        if (mOriginalValues.get(i).name.toLowerCase().contains(constraint.toString()))  {
                            // Each match is added as a new Product built from id_story, name and
                            // category, so the result list holds fresh objects carrying those
                            // three values.
                            results.add(new Product(mOriginalValues.get(i).id_story, mOriginalValues.get(i).name, mOriginalValues.get(i).category));
                        }

                    }
                    oReturn.count = results.size();
                    oReturn.values = results;
                }
                return oReturn;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering; the result list replaces the
                // displayed list, and notifyDataSetChanged makes the list view query getCount and
                // getView again.
                mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }
        };
    }


    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the Product; getView reads mDisplayedValues
        // directly instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its child views are cached in a ViewHolder stored as the view's
        // tag; a recycled convertView reuses that tag and skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_search_new, null);


            //Control search
            holder.llContainer = convertView.findViewById(R.id.llContainer);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvCategory = convertView.findViewById(R.id.tvCategory);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Data displays

        holder.tvName.setText(mDisplayedValues.get(position).name);
        // Concatenating with an empty string turns category into text, whatever its type.
        holder.tvCategory.setText("" + mDisplayedValues.get(position).category);

        // The listener is replaced on every bind, so a recycled row opens the story for its
        // current position rather than the one it showed before.
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer id = mDisplayedValues.get(position).id_story;
                String name = mDisplayedValues.get(position).name;
                Intent iStory = new Intent(context, Story.class);
                // Only the id and name are passed; Story reads numOfStory, countStories and
                // idOfMenu with getInt, which yields 0 for absent keys, so Story skips its
                // previous/next block, which needs a count above 0.
                iStory.putExtra("idOfStory", id).putExtra("nameOfStory", name);
                context.startActivity(iStory);
            }
        });

        return convertView;
    }


    private class ViewHolder {
        LinearLayout llContainer;
        TextView tvName;
        TextView tvCategory;
    }

}
