/*
 * Holds a context, a fragment and a FragmentManager passed in at construction, together with a map
 * from Class to object that starts empty.
 */
package it.evrelio.core.state;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public class ComponentHolder {
    private Map<Class<?>, Object> instances = new HashMap<>();
    private Context context;
    private Fragment fragment;
    private FragmentManager fragmentManager;

    public ComponentHolder(Context context, Fragment fragment, FragmentManager fragmentManager) {
        this.context = context;
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;
    }
}
