package com.cytenix.chatoa.activity.routine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.ImportantThingFragment;
import com.cytenix.chatoa.activity.TaskListFragment;

/**
 * The 日程 page: the task list and the important things, one at a time. A left fling on the task list shows
 * the important things, a right fling on them shows the tasks again; the labels above tell which is shown.
 * The task categories' bar that TaskListFragment uses belongs to the host activity; it shows with this page.
 */
public class RoutineFragment extends Fragment {

    private View taskPage;
    private View importantPage;
    private TextView taskLabel;
    private TextView importantLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.routine_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        taskPage = getView().findViewById(R.id.routine_task_page);
        importantPage = getView().findViewById(R.id.routine_important_page);
        taskLabel = (TextView) getView().findViewById(R.id.routine_task_label);
        importantLabel = (TextView) getView().findViewById(R.id.routine_important_label);
        TaskListFragment taskListFragment = new TaskListFragment();
        ImportantThingFragment importantThingFragment = new ImportantThingFragment();
        taskListFragment.setParentFragment(this);
        importantThingFragment.setParentFragment(this);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.routine_task_page, taskListFragment)
                .replace(R.id.routine_important_page, importantThingFragment)
                .commit();
        showPage(false);
        onHiddenChanged(isHidden());
    }

    /** The task categories' bar shows while this page does. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        getActivity().findViewById(R.id.urm_top_ll).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /** From the task list to the important things. */
    public void onLeftFling() {
        showPage(true);
    }

    /** From the important things back to the task list. */
    public void onRightFling() {
        showPage(false);
    }

    private void showPage(boolean important) {
        taskPage.setVisibility(important ? View.GONE : View.VISIBLE);
        importantPage.setVisibility(important ? View.VISIBLE : View.GONE);
        taskLabel.setTextColor(getResources().getColor(important ? R.color.routine_label : R.color.routine_label_selected));
        importantLabel.setTextColor(getResources().getColor(important ? R.color.routine_label_selected : R.color.routine_label));
    }
}
