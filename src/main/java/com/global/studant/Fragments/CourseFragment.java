/*
 * Carries a static class id, starting at 0, and a class name, shared across the process.
 */
package com.global.studant.Fragments;

import androidx.fragment.app.Fragment;

public class CourseFragment extends Fragment {
    public static Integer classID = 0;
    public static String classname = "";
}
