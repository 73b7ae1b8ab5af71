/*
 * Fragment listing a fixed set of callers, each with a name, a drawable picture and a number, in a
 * vertical RecyclerView through AdapterActivity. The three arrays are read in parallel by index,
 * so they must keep the same length and order. The first time the view is built, a tutorial alert
 * appears, and a stored flag keeps it from showing again.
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

public class ManFragment extends Fragment {
    public ArrayList<Model> modelArrayList;
    private AdapterActivity mAdapter;
    private RecyclerView recycleView;

    public ManFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The factory puts the section number in the arguments bundle; nothing in this class reads it
     * back.
     */
    public static ManFragment newInstance(int sectionNumber) {
        ManFragment fragment = new ManFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_man, container, false);
        modelArrayList = new ArrayList<>();
        String[] name = {"Will Smith", "Al Pacino", "Leonardo Dicaprio", "Charlie Sheen", "The Rock", "Ken Jeong",
                "Denzel Washington", "Johnny Depp", "Morad Alamdar", "Memati", "Morgan Freeman"};
        int[] image = {R.drawable.willsmith, R.drawable.alpacino, R.drawable.decab, R.drawable.charliesheen, R.drawable.rock, R.drawable.kenjeong,
                R.drawable.densale, R.drawable.depp, R.drawable.moradalamdar, R.drawable.memate, R.drawable.morgans};
        String[] number = {"665-364-346", "372-615-433", "982-374-645", "922-315-331", "882-762-249", "532-312-331", "472-324-391", "919-392-449",
                "442-322-443", "442-322-384", "(444) 13-3945"};
        // Index x builds one Model from the x-th name, picture and number, so the list order
        // follows the arrays.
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
        // The adapter gets the list filled above, with the hosting activity as context.
        mAdapter = new AdapterActivity(getActivity(), modelArrayList);
        recycleView.setAdapter(mAdapter);

        tutorialMethod();

        return rootView;
    }

    public void tutorialMethod() {
        // The flag in Utils is false until the tutorial has been shown once and is then set true,
        // so later calls skip it.
        if (!Utils.getAlertState(getActivity())) {
            Alert.tutorial(getActivity(), R.drawable.slidetoleft);
            Utils.setAlertState(true, getActivity());
        }
    }

}
