/*
 * Shows a grid of up to four file entries filtered by the user's permissions and opens a screen
 * chosen by the tapped entry's name. setData fills mList before the adapter is built; onItemClick
 * reads the tapped entry's name from mList, picks the screen from it and passes the name as the
 * title.
 */
package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dramero.ChatSDK;
import com.dramero.bean.Permission;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.NetDiskAdapter;
import com.cytenix.chatoa.domain.AppEntity;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网盘: the grid of the file screens the user has permission for, built the way AllOrderManageActivity builds its grid.
 */
public class NetDiskActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The grid's data, so a tapped position indexes it directly.
     */
    List<AppEntity> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netdisk);
        ((TextView) findViewById(R.id.message_title)).setText("网盘");
        GridView grid = (GridView) findViewById(R.id.fragment_application_grid);
        setData();
        grid.setAdapter(new NetDiskAdapter(this, mList, grid));
        grid.setOnItemClickListener(this);
    }

    /**
     * An entry is shown only when its permission name maps to a non-empty id and that id maps to a Permission.
     */
    private void setData() {
        mList = new ArrayList<>();
        Map<String, Permission> allPermission = ChatSDK.Instance().getPermissionId2permissionMap();
        Map<String, String> allPermissionId = ChatSDK.Instance().getPermission2permissionIdMap();
        // Each row is section, section title, entry name; the name is also the permission name
        // looked up. 我的共享 and 共享我的 share section 1.
        String[][] entries = {
                {"0", "网盘", "个人网盘"},
                {"1", "共享文件", "我的共享"},
                {"1", "共享文件", "共享我的"},
                {"2", "知识管理", "知识管理"}};
        // Parallel to entries: icons[i] belongs to entries[i].
        int[] icons = {R.drawable.net_disk, R.drawable.net_shared, R.drawable.net_shared, R.drawable.knowledge};
        for (int i = 0; i < entries.length; i++) {
            String permissionId = allPermissionId.get(entries[i][2]);
            if (!StringUtils.isEmpty(permissionId) && allPermission.get(permissionId) != null) {
                // The section text is always one of "0", "1" or "2", so parseInt cannot fail here.
                mList.add(new AppEntity(Integer.parseInt(entries[i][0]), entries[i][1], entries[i][2], icons[i]));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = mList.get(position).name;
        Intent intent;
        // Names are matched as text, so they must stay equal to the names in setData's entries.
        if (name.equals("个人网盘")) {
            intent = new Intent(this, NetFileActivity.class);
        } else if (name.equals("知识管理")) {
            intent = new Intent(this, KnowledgeSharedActivity.class);
        } else {
            intent = new Intent(this, NetSharedActivity.class);
            // 共享我的 sends "me"; 我的共享 sends "other".
            intent.putExtra("type", name.equals("共享我的") ? "me" : "other");
        }
        intent.putExtra("title", name);
        startActivity(intent);
    }
}
