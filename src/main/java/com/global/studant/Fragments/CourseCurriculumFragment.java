/*
 * Shows a course's sections in a list sized to fit them. Sections passed to the constructor are
 * also stored as JSON in the arguments, so an instance recreated through the empty constructor can
 * rebuild the list in onCreateView.
 */
package com.global.studant.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.Adapters.CourseCurriculumSectionAdapter;
import com.global.studant.Models.Section;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Shows the sections of a course curriculum.
 */

public class CourseCurriculumFragment extends Fragment {

    ArrayList<Section> mSections;
    RecyclerView mSectionRecyclerView;
    /**
     * Serialising the sections into the arguments lets them be restored when the fragment is
     * recreated and only the no-argument constructor runs.
     */
    public CourseCurriculumFragment(ArrayList<Section> mSections){
        this.mSections=mSections;
        Bundle args=new Bundle();
        args.putString("sections",new Gson().toJson(mSections));
        setArguments(args);
    }
    public CourseCurriculumFragment(){

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_curriculum,container,false);
        mSectionRecyclerView = view.findViewById(R.id.courseCurriculumSectionRecyclerView);
        // The arguments are read only when no list was given directly.
        if(mSections==null&&getArguments()!=null)
            mSections=new Gson().fromJson(getArguments().getString("sections"),new TypeToken<ArrayList<Section>>(){}.getType());
        initSectionRecyclerView();
        return view;
    }
    private void initSectionRecyclerView(){
        CourseCurriculumSectionAdapter adapter=new CourseCurriculumSectionAdapter(getContext(),mSections);
        mSectionRecyclerView.setAdapter(adapter);
        mSectionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // With a null list the adapter still receives null and no height is set.
            if(mSections!=null)
                setHeight(mSections.size(),mSectionRecyclerView);
    }

    /**
     * Minimum height is 40 dp per section plus 10, converted to pixels; 5 sections give 210 dp.
     */
    private void setHeight(int length,RecyclerView recyclerView) {
        int height= Helpers.convertDpToPixel(length * 40 + 10);
        recyclerView.setMinimumHeight(height);
        recyclerView.requestLayout();
    }
}
