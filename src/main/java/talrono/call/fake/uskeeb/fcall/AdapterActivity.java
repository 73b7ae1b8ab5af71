/*
 * Shows a list of Model entries (name, drawable image, number) as RecyclerView rows, loading each
 * picture with Glide. Tapping a row stores that entry as the caller through Utils and finishes the
 * hosting screen. The context given to the constructor serves both as the Glide context and as the
 * Activity to finish, so it has to be an Activity.
 */
package talrono.call.fake.uskeeb.fcall;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AdapterActivity extends RecyclerView.Adapter<AdapterActivity.ViewHolder>{

    /**
     * Cast to Activity on row click, so a non-Activity context would throw ClassCastException
     * there.
     */
    Context context;
    ArrayList<Model> modelArrayList;

    public AdapterActivity(Context context, ArrayList<Model> modelArrayList) {
        this.modelArrayList = modelArrayList;
        this.context= context;
    }

    @Override
    public AdapterActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself; the parent is
        // still used for layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_adapter, parent, false);
        final AdapterActivity.ViewHolder vh = new AdapterActivity.ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is made, so a
                // recycled holder picks up whichever item it currently shows.
                Utils.setNumber(modelArrayList.get(vh.getPosition()).getNumber(), context);
                Utils.setName(modelArrayList.get(vh.getPosition()).getName(), context);
                Utils.setImageRec(modelArrayList.get(vh.getPosition()).getImage(), context);
                // Null is stored as the selected image; CallAnswerActivity falls back to the
                // drawable from getImageRec only when the stored selected image is empty.
                Utils.setSelectedImage(null, context);

                Activity activity = (Activity) context;
                activity.finish();
            }

        });
        return vh;
    }

    @Override
    public void onBindViewHolder(AdapterActivity.ViewHolder holder, int position) {
        holder.nameTextView.setText(modelArrayList.get(position).getName());
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Integer.valueOf makes Glide treat the value as a drawable resource id.
        Glide.with(context).load(Integer.valueOf(modelArrayList.get(position).getImage())).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameTextView;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            nameTextView = itemView.findViewById(R.id.nameTextView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
