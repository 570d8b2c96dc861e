/*
 * Builds the home screen from a search-tab ViewPager, driven by a SlidingTabLayout, and a grid of
 * actions from HomeActionsLoader. In portrait, the fragment registers itself as a global layout
 * listener. After the first layout pass it sizes the SlidingUpPanelLayout and caches that size in
 * panelHeight. Because the instance is retained across configuration changes, the cached height
 * and the other fields outlive the view and are reused when it is rebuilt. Activity results that
 * reach this fragment are passed on to its live child fragments.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

import it.evrelio.paginebianche.BaseFragment;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.adapter.ActionAdapter;
import it.evrelio.paginebianche.adapter.SearchTabsPagerAdapter;
import it.evrelio.paginebianche.model.Actions;
import it.evrelio.paginebianche.slideup.SlidingUpPanelLayout;
import it.evrelio.paginebianche.utils.HomeActionsLoader;
import it.evrelio.paginebianche.utils.SlidingTabLayout;

import java.util.List;

/**
 * Fragment della Home
 *
 */

public class HomeFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private GridView servicesGrid;
    private String title = "YOLANDA";
    private String keyword;
    private String location;
    private Integer panelHeight;
    private ActionAdapter servicesAdapter;

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps panelHeight, so the panel height is measured only for the
        // first view.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be set or getArguments() returns null here; a missing "page" key reads as
        // 0, the first tab.
        int page = getArguments().getInt("page");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);

        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        android.support.v4.app.FragmentManager manager = getChildFragmentManager();
        // The adapter is built on the child manager so the tab fragments are children of this
        // fragment and receive the results forwarded in onActivityResult.
        SearchTabsPagerAdapter adapter = new SearchTabsPagerAdapter(manager, getActivity(), location, keyword);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so their fragments survive
        // swiping between tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(page);

        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.pb_blue));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(viewPager);
        // The indicator colour is the same white for every tab position.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.pb_white);
            }
        });

        Actions actions = new HomeActionsLoader().loadActions();
        servicesGrid = (GridView) rootView.findViewById(R.id.grid_view_services);
        servicesAdapter = new ActionAdapter(getActivity(), R.layout.grid_view_services_row, actions.getActions());
        servicesGrid.setAdapter(servicesAdapter);

        // The flags come from resource booleans, so configuration-qualified values pick the
        // branch; in landscape no listener is added and the panel keeps its layout-defined height.
        boolean landscape = getResources().getBoolean(R.bool.is_landscape);

        if (!landscape) {
            boolean tablet = getResources().getBoolean(R.bool.is_tablet);
            if (tablet) {
                View grid = rootView.findViewById(R.id.grid_container);
                // On a portrait tablet the grid container wraps its content inside the sliding
                // panel instead of using the inflated size.
                grid.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

            } else {
                // the grid must not scroll on its own
                servicesGrid.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        // Consuming only ACTION_MOVE stops the grid from scrolling, while down and
                        // up events still reach it so item taps keep working.
                        return action == MotionEvent.ACTION_MOVE;
                    }
                });
            }

            // Heights are zero until the first layout pass, so the panel size is computed in
            // onGlobalLayout rather than here.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        }
        return rootView;
    }

    @Override
    public void onGlobalLayout() {

        // getView() is the rootView returned by onCreateView, which holds the sliding layout.
        SlidingUpPanelLayout layout = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);

        // Worked example: a 1800 px layout, 150 px tabs and a 1080 px wide display give 1080*9/16
        // = 607.5, truncated to 607, so the panel is 1800-150-607 = 1043 px.
        if (panelHeight == null) {

            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            View tabs = layout.findViewById(R.id.sliding_tabs);
            // leave room for the tabs and a 16:9 area as wide as the screen
            panelHeight = layout.getHeight() - tabs.getHeight() - (int) (display.getWidth() * 9.0 / 16.0);
        }

        layout.setPanelHeight(panelHeight);
        // Unregistering after the first call applies the height once per view instead of on every
        // layout pass.
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // forward the result to the child fragments
        android.support.v4.app.FragmentManager manager = getChildFragmentManager();
        if (manager != null) {
            List<android.support.v4.app.Fragment> fragments = manager.getFragments();
            // getFragments() can return null or an empty list when no child has been added, so
            // both cases are skipped.
            if (fragments != null && fragments.size() != 0) {
                for (android.support.v4.app.Fragment fragment : fragments) {
                    // The list can contain null slots; detached or removing fragments are skipped
                    // so results reach only active children.
                    if (fragment != null && (!fragment.isDetached() && !fragment.isRemoving())) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

}
