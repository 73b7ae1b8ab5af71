/*
 * Builds a fixed list of five contacts from string resources, drawables and number literals, and
 * shows them in a vertical RecyclerView through AdapterActivity. Tapping a contact stores it as
 * the caller and finishes the hosting activity. newInstance puts the section number in the
 * arguments bundle.
 */
package talrono.call.fake.uskeeb.fcall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GirlFragment extends Fragment {

    /**
     * Key of the section number in the arguments bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private AdapterActivity mAdapter;
    private RecyclerView recycleView;
    public ArrayList<Model> modelArrayList;

    /**
     * Passing the value through setArguments lets it be restored when the system recreates the
     * fragment, unlike a constructor argument.
     */
    public static GirlFragment newInstance(int sectionNumber) {
        GirlFragment fragment = new GirlFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_girl, container, false);

        // A new list is built on each onCreateView, so the adapter always gets a fresh copy.
        modelArrayList = new ArrayList<>();
        String[] name = {getResources().getString(R.string.qusay_name), getResources().getString(R.string.basil_name),
                getResources().getString(R.string.waal_name), getResources().getString(R.string.basim_name),
                getResources().getString(R.string.kosa_name)};
        int[] image = {R.drawable.qosy, R.drawable.basil, R.drawable.waal, R.drawable.basim, R.drawable.kosa};
        String[] number = {"555-555-501", "555-555-502", "555-555-503", "555-555-504", "555-555-505"};

        // name, image and number are parallel arrays matched by index x. The loop runs to
        // name.length, so a shorter image or number array would throw
        // ArrayIndexOutOfBoundsException.
        for (int x = 0; x < name.length; x++) {
            Model model = new Model();
            model.setName(name[x]);
            model.setImage(image[x]);
            model.setNumber(number[x]);
            modelArrayList.add(model);
        }

        recycleView = rootView.findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleView.setItemAnimator(new DefaultItemAnimator());
        // getActivity is passed as the context because the adapter casts it to Activity and
        // finishes it on a row click.
        mAdapter = new AdapterActivity(getActivity(), modelArrayList);
        recycleView.setAdapter(mAdapter);

        return rootView;
    }
}
