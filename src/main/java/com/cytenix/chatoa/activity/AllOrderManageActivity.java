/*
 * Shows a grid of the all-order entries the user has permission for, with an auto-rotating advert
 * banner above it. onCreate builds the entry list from two ChatSDK permission maps and hands it to
 * NetDiskAdapter for the grid. It then builds the banner, with one ImageView page and one
 * indicator dot per advert in COMMON_DATA.listAvert. A background thread posts the current page
 * index to viewHandler every three seconds and advances it, and AdPageChangeListener writes manual
 * swipes back into the same atomicInteger, so both paths share one page counter. Tapping a grid
 * entry while online opens WebViewXActivity at an H5 list URL chosen by the entry's name.
 */
package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;
import com.dramero.bean.Advert;
import com.dramero.bean.Permission;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.NetDiskAdapter;
import com.cytenix.chatoa.domain.AppEntity;
import com.cytenix.chatoa.utils.CommonUtils;
import com.cytenix.chatoa.utils.StringUtils;
import com.cytenix.webview.WebViewActivity;
import com.cytenix.webview.WebViewXActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity registers itself as the grid's click listener in onCreate, so onItemClick receives
 * positions that index into mList.
 */
public class AllOrderManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 全部订单管理的广告滑动
     */
    RelativeLayout rl_adv;
    private ViewPager adViewPager;
    private List<View> pageViews;
    private ImageView imageView;
    private ImageView[] imageViews;
    private LinearLayout pagerLayout;
    public String strCookie;
    /**
     * Holds the index of the banner page to show next. The rotation thread writes it in
     * advancePage and onPageSelected writes it on the UI thread, which is why it is atomic. Once
     * advancePage has wrapped it, it stays in the range 0 to imageViews.length - 1.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    /**
     * Checked on every pass of the rotation loop; only while it is true does the thread post a
     * page and advance.
     */
    private boolean isContinue = true;
    private AdPageAdapter adapter;
    /**
     * Maps each section label to the section index that setData also passes as the first AppEntity
     * argument (采购 0, 库存 1, 销售 2, 生产 3). A label is stored even when none of that section's
     * entries was added.
     */
    private Map<String, Integer> sectionMap = new HashMap<>();
    private NetDiskAdapter netDiskAdapter;
    /**
     * Holds the grid entries in display order. onItemClick indexes it with the grid position, so
     * it must be the same list that the adapter shows.
     */
    List<AppEntity> mList;

    /**
     * Created during construction on the activity's thread, so page switches requested by the
     * background rotation thread run on the UI thread.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the page index posted by the rotation thread. When this changes the
            // page, the pager calls onPageSelected, which moves the focused dot.
            adViewPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };
    private GridView gridView;


    /**
     * 第一次创建掉这个方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netdisk);
        TextView tv_title = (TextView) findViewById(R.id.message_title);
        tv_title.setText("订单监管");
        GridView grid = (GridView) findViewById(R.id.fragment_application_grid);
        // setData creates mList, so it has to run before NetDiskAdapter receives the list.
        setData();
        netDiskAdapter = new NetDiskAdapter(this, mList, grid);
        grid.setAdapter(netDiskAdapter);
        grid.setOnItemClickListener(this);
        // The banner is built after the grid, and initViewPager also starts the rotation thread.
        initViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the grid entries. Each permission name is resolved to an id through
     * getPermission2permissionIdMap. The entry is added only when that id is non-empty and
     * getPermissionId2permissionMap holds a Permission for it. The order of the checks fixes the
     * grid order: purchasing, stock, sales, then production. For example, if 所有采购订单申请 resolves to
     * an empty id or to an id without a Permission, the 所有采购申请 tile is skipped and every later
     * tile moves one position earlier.
     */
    private void setData() {
        mList = new ArrayList<>();

        Map<String, Permission> allPermission = ChatSDK.Instance().getPermissionId2permissionMap();
        Map<String, String> allPermissionId = ChatSDK.Instance().getPermission2permissionIdMap();
        //采购
        String allPurchasePlanPermissionId = allPermissionId.get("所有采购计划");
        if (!StringUtils.isEmpty(allPurchasePlanPermissionId) && allPermission.get(allPurchasePlanPermissionId) != null) {
            mList.add(new AppEntity(0, "采购", "所有采购计划", R.drawable.purchase));
        }
        String allPurchaseApplyPermissionId = allPermissionId.get("所有采购订单申请");
        if (!StringUtils.isEmpty(allPurchaseApplyPermissionId) && allPermission.get(allPurchaseApplyPermissionId) != null) {
            // The entry name differs from the permission name checked above. onItemClick matches
            // on the entry name, so the two strings are independent and must each be kept in step
            // with their own counterpart.
            mList.add(new AppEntity(0, "采购", "所有采购申请", R.drawable.purchase));
        }

        String allPurchaseIntoPermissionId = allPermissionId.get("所有采购入库单");
        if (!StringUtils.isEmpty(allPurchaseIntoPermissionId) && allPermission.get(allPurchaseIntoPermissionId) != null) {
            mList.add(new AppEntity(0, "采购", "所有采购入库", R.drawable.purchase));
        }
        String allPurchaseOrderPermissionId = allPermissionId.get("所有采购订单列表");
        if (!StringUtils.isEmpty(allPurchaseOrderPermissionId) && allPermission.get(allPurchaseOrderPermissionId) != null) {
            mList.add(new AppEntity(0, "采购", "所有采购订单", R.drawable.purchase));
        }

        String allPurchaseReturnPermissionId = allPermissionId.get("所有采购退货列表");
        if (!StringUtils.isEmpty(allPurchaseReturnPermissionId) && allPermission.get(allPurchaseReturnPermissionId) != null) {
            mList.add(new AppEntity(0, "采购", "所有采购退货", R.drawable.return_purchase));
        }

        // Recorded after the purchase checks regardless of how many purchase entries passed them.
        sectionMap.put("采购", 0);

        //库存
        String allInitIntoPermissionId = allPermissionId.get("所有产品期初入库列表");
        if (!StringUtils.isEmpty(allInitIntoPermissionId) && allPermission.get(allInitIntoPermissionId) != null) {
            mList.add(new AppEntity(1, "库存", "所有期初订单", R.drawable.init_into_order));
        }
        String allLossPermissionId = allPermissionId.get("所有产品报损单列表");
        if (!StringUtils.isEmpty(allLossPermissionId) && allPermission.get(allLossPermissionId) != null) {
            mList.add(new AppEntity(1, "库存", "所有报损订单", R.drawable.loss_order));
        }
        String allOverflowPermissionId = allPermissionId.get("所有产品报溢单列表");
        if (!StringUtils.isEmpty(allOverflowPermissionId) && allPermission.get(allOverflowPermissionId) != null) {
            mList.add(new AppEntity(1, "库存", "所有报溢订单", R.drawable.overflow_order));
        }
        String allDispatchPermissionId = allPermissionId.get("所有产品调拨单列表");
        if (!StringUtils.isEmpty(allDispatchPermissionId) && allPermission.get(allDispatchPermissionId) != null) {
            mList.add(new AppEntity(1, "库存", "所有调拨订单", R.drawable.dispatch));
        }
        String allbatchChangePermissionId = allPermissionId.get("所有产品批号调整单列表");

        if (!StringUtils.isEmpty(allbatchChangePermissionId) && allPermission.get(allbatchChangePermissionId) != null) {
            mList.add(new AppEntity(1, "库存", "所有批号调整", R.drawable.batchchange));
        }

        sectionMap.put("库存", 1);

        //销售
        String allSaleApplyPermissionId = allPermissionId.get("所有销售订单申请");
        if (!StringUtils.isEmpty(allSaleApplyPermissionId) && allPermission.get(allSaleApplyPermissionId) != null) {
            mList.add(new AppEntity(2, "销售", "所有销售申请", R.drawable.sales));
        }
        String allSaleOutOrderPermissionId = allPermissionId.get("所有销售出库单");
        if (!StringUtils.isEmpty(allSaleOutOrderPermissionId) && allPermission.get(allSaleOutOrderPermissionId) != null) {
            mList.add(new AppEntity(2, "销售", "所有销售出库", R.drawable.sales));
        }
        String allSaleOrderPermissionId = allPermissionId.get("所有销售订单列表");
        if (!StringUtils.isEmpty(allSaleOrderPermissionId) && allPermission.get(allSaleOrderPermissionId) != null) {
            mList.add(new AppEntity(2, "销售", "所有销售订单", R.drawable.sales));
        }
        String allSaleReturnOrderPermissionId = allPermissionId.get("所有销售退货列表");
        if (!StringUtils.isEmpty(allSaleReturnOrderPermissionId) && allPermission.get(allSaleReturnOrderPermissionId) != null) {
            mList.add(new AppEntity(2, "销售", "所有销售退货", R.drawable.return_sales));
        }
        String allExchangeOrderPermissionId = allPermissionId.get("所有销售退换列表");
        if (!StringUtils.isEmpty(allExchangeOrderPermissionId) && allPermission.get(allExchangeOrderPermissionId) != null) {
            mList.add(new AppEntity(2, "销售", "所有销售退换", R.drawable.change_sales));
        }
        sectionMap.put("销售", 2);

        //生产
        String allProductPlanPermissionId = allPermissionId.get("所有生产计划");
        if (!StringUtils.isEmpty(allProductPlanPermissionId) && allPermission.get(allProductPlanPermissionId) != null) {
            mList.add(new AppEntity(3, "生产", "所有生产计划", R.drawable.project_list));
        }
        sectionMap.put("生产", 3);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        rl_adv = (RelativeLayout) findViewById(R.id.rl_adv);
        pagerLayout = (LinearLayout) findViewById(R.id.view_pager_content);
        adViewPager = new ViewPager(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner spans the full screen width and two fifths of the height; on a 1080x1920
        // display that is 1080x768 pixels.
        adViewPager.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels * 2 / 5));
        pagerLayout.addView(adViewPager);
        // initPageAdapter must come first: initCirclePoint sizes the dot array from pageViews, and
        // setAdapter needs the adapter it creates.
        initPageAdapter();
        initCirclePoint();
        adViewPager.setAdapter(adapter);
        adViewPager.setOnPageChangeListener(new AdPageChangeListener());

        // Each pass with isContinue true posts the current index to viewHandler, then advancePage
        // increments it and sleeps, so each page stays about three seconds unless the user swipes.
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    if (isContinue) {
                        viewHandler.sendEmptyMessage(atomicInteger.get());
                        advancePage();
                    }
                }
            }
        }).start();
    }

    /**
     * Moves the shared index to the next page, wrapping to 0 after the last dot, then blocks the
     * calling thread for 3000 ms. With three adverts the shown sequence is 0, 1, 2, 0. With none,
     * imageViews.length - 1 is -1, so the index rises to 1 and is reset to 0. An interrupt only
     * ends the sleep early, and the loop carries on.
     */
    private void advancePage() {
        atomicInteger.incrementAndGet();
        if (atomicInteger.get() > imageViews.length - 1) {
            // wrap back to the first page
            atomicInteger.set(0);
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 初始化图片信息
     */

    private void initPageAdapter() {
        // pageViews is rebuilt here and is then read by initCirclePoint and wrapped by
        // AdPageAdapter.
        pageViews = new ArrayList<>();
        // With no adverts the banner container is hidden and the adapter receives an empty list,
        // so no dots are created either.
        if (COMMON_DATA.listAvert != null && COMMON_DATA.listAvert.size() != 0) {
            rl_adv.setVisibility(View.VISIBLE);
            for (int i = 0; i < COMMON_DATA.listAvert.size(); i++) {
                final Advert advert = COMMON_DATA.listAvert.get(i);
                final ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                // The view id is the advert's index in listAvert.
                img.setId(i);
                // Each listener captures its own final advert, so tapping a page opens
                // WebViewActivity with that advert's content and title.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AllOrderManageActivity.this, WebViewActivity.class);
                        intent.putExtra("content", advert.getContent());
                        intent.putExtra("title", advert.getTitle());
                        startActivity(intent);
                    }
                });
                // Universal Image Loader fetches the picture asynchronously into img. Only the
                // failure callback acts, replacing the picture with default_img.
                ImageLoader.getInstance().displayImage(advert.getPicUrl(), img, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        img.setImageResource(R.drawable.default_img);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                });
                pageViews.add(img);
            }
        } else {
            rl_adv.setVisibility(View.GONE);
        }
        adapter = new AdPageAdapter(pageViews);
    }

    /**
     * 添加圆点图标
     */

    private void initCirclePoint() {
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
        // One dot per ad page, so the dot indices line up with the page indices used in
        // onPageSelected and advancePage.
        imageViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(this);
            // Dots are 10x10 pixels, and only the first starts focused to match the pager's
            // initial page 0.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.point_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
            }
            group.addView(imageViews[i]);
        }
    }

    /**
     * 图片滚动
     */
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Copying the swiped position into the shared index makes the rotation thread continue
            // from the page the user chose.
            atomicInteger.getAndSet(index);
            // Focuses the dot at index and unfocuses every other dot; with index 2 of 4 dots, dots
            // 0, 1 and 3 end unfocused.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[index].setBackgroundResource(R.drawable.point_focused);
                if (index != i) {
                    imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
                }
            }
        }
    }

    /**
     * Pages over a fixed list of prebuilt views. The page key returned by instantiateItem is the
     * view itself, which is why isViewFromObject compares by identity.
     */
    private final class AdPageAdapter extends PagerAdapter {
        private List<View> views = null;

        public AdPageAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Adds the prebuilt view for the position to the pager and returns it as its key.
         * destroyItem removes the same view, so a view can be added again when the pager scrolls
         * back to it.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }
    }

    /**
     * Without a network connection it only shows a toast. Otherwise it looks up the tapped entry
     * in mList by position. The entry's name selects an H5 path, which is appended to
     * ChatSDK.getHttpOABaseUrl(), and the title extra repeats that name. A name with no matching
     * branch opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            AppEntity appEntity = mList.get(position);
            // The names compared here are the AppEntity names set in setData, not the permission
            // names used for the checks.
            if (appEntity.name.equals("所有销售申请")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有销售申请");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleRequestOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有销售出库")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有销售出库");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOutOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有销售订单")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有销售订单");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有采购计划")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有采购计划");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchasePlanOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有采购申请")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有采购申请");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseApplyOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有采购入库")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有采购入库");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseIntoOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有采购订单")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有采购订单");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有调拨订单")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有调拨订单");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/dispatchOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有销售退换")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有销售退换");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleChangeOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有销售退货")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有销售退货");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/ssaleReturnOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有采购退货")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有采购退货");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseReturnOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有报损订单")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有报损订单");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/reportLossOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有报溢订单")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有报溢订单");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/overFlowOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有期初订单")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有期初订单");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/initIntoOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有批号调整")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有批号调整");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/batchChangeOrderList");
                startActivity(intent);
            } else if (appEntity.name.equals("所有生产计划")) {
                Intent intent = new Intent(this, WebViewXActivity.class);
                intent.putExtra("title", "所有生产计划");
                intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/productPlanList");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
