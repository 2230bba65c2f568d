/*
 * A panel that lists saved student login records. The user can sort them by name, class or number
 * by tapping the column headers, delete one after confirming, or pick one so that its user id and
 * password go to a ChoosedUserCallBack. loadData starts a GetDataAsyncTask that reads all records
 * from LoginHisPersistenceService into the shared mLoginHisList, and then sorts it by name
 * ascending. LoginHisAdapter reads that same list directly, so sorting and deletion change it in
 * place and then notify the adapter. Closing or choosing a user hides the panel with GONE and
 * cancels any running load; loadData must be called again to refill it.
 */
package com.nd.pad.icr.view.login;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.icr.ability.persistence.LoginHisPersistenceService;
import com.nd.pad.icr.model.user.LoginHis;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StudentLoginHisView extends RelativeLayout implements View.OnClickListener {

    private static final LogTag[] TAG = { LogTag.UI, LogTag.UI_LOGIN_HIS };

    private static final String TITLE_NAME = "name";

    private static final String TITLE_CLASS = "class";

    private static final String TITLE_NUMBER = "number";

    /**
     * Column currently sorted. Together with mCurrentOrderIsAsc it decides whether a header tap
     * flips the direction or starts ascending on a new column.
     */
    private String mCurrentOrderTitle = TITLE_NAME;

    private boolean mCurrentOrderIsAsc;

    private ChoosedUserCallBack mChoosedUserCallBack;

    private Context mContext;

    private ImageView mIvClose;
    private LinearLayout mLlNameTitle;
    private LinearLayout mLlClassTitle;
    private LinearLayout mLlNumberTitle;
    private ImageView mIvNameOrder;
    private ImageView mIvClassOrder;
    private ImageView mIvNumberOrder;
    private ListView mLvLoginHis;
    private TextView mTvNoData;

    /**
     * One confirmation dialog shared by every row; its confirm listener is replaced each time a
     * row's delete area is tapped.
     */
    private ExpandDialog mDeleteDlg;
    
    /**
     * Replaced on every loadData, because an AsyncTask instance can only be executed once.
     */
    private GetDataAsyncTask mGetDataAsyncTask;
    private LoginHisPersistenceService mLoginHisPersistenceService;
    /**
     * Same list instance the adapter holds. It must be changed in place, never reassigned, or the
     * adapter keeps showing the old list.
     */
    private List<LoginHis> mLoginHisList;
    private LoginHisAdapter mLoginHisAdapter;

    public StudentLoginHisView(Context context) {
        super(context);
        init(context);
    }

    public StudentLoginHisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StudentLoginHisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflation must come before the view lookups, and initViewReference must run before
     * initViewData, which attaches a listener to the dialog built there.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_login_his, this, true);
        initViewReference();
        initViewData();
        initViewListener();
    }

    protected void initViewReference() {
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mLlNameTitle = (LinearLayout) findViewById(R.id.ll_name_title);
        mLlClassTitle = (LinearLayout) findViewById(R.id.ll_class_title);
        mLlNumberTitle = (LinearLayout) findViewById(R.id.ll_number_title);
        mIvNameOrder = (ImageView) findViewById(R.id.iv_name_order);
        mIvClassOrder = (ImageView) findViewById(R.id.iv_class_order);
        mIvNumberOrder = (ImageView) findViewById(R.id.iv_number_order);
        mLvLoginHis = (ListView) findViewById(R.id.lv_login_his);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        
        /**
         * 删除登陆记录的提示框
         */
        mDeleteDlg = new ExpandDialog(mContext,
                R.style.ExpandDialog,
                R.layout.dialog_icr_general_large);
        // Button2 is the confirm action, whose listener is set per row at delete time; Button1 is
        // cancel.
        mDeleteDlg.setTextGravity4Message(Gravity.START);
        mDeleteDlg.setText4Message(mContext.getString(R.string.text_dlg_delete));
        mDeleteDlg.setText4Button2(mContext.getString(R.string.text_setting_dlg_ok_btn), getResources().getColor(R.color.exit_app_confirm_btn_color));
        mDeleteDlg.setText4Button1(mContext.getString(R.string.text_setting_dlg_cancle_btn),
                getResources().getColor(R.color.exit_app_cancel_btn_color));
    }

    protected void initViewData() {
        mLoginHisPersistenceService = LoginHisPersistenceService.getInstance();
        mLoginHisList = new ArrayList<LoginHis>();
        mLoginHisAdapter = new LoginHisAdapter(mLoginHisList, mContext);
        mLvLoginHis.setAdapter(mLoginHisAdapter);

        // Created but not executed, so loadData and finish can query isRunning and isCancelled
        // without a null check before the first load.
        mGetDataAsyncTask = new GetDataAsyncTask();
        
        // Cancel only dismisses; the list and stored records are untouched.
        mDeleteDlg.setOnClickListener4Button1(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteDlg.isShowing()){
                    mDeleteDlg.dismiss();
                }
            }
        });
    }

    public void setChoosedUserCallBack(ChoosedUserCallBack choosedUserCallBack) {
        this.mChoosedUserCallBack = choosedUserCallBack;
    }

    /**
     * The list is cleared first, so the view is empty while loading. A still-running task is
     * cancelled because a cancelled AsyncTask skips onPostExecute; otherwise both the old and the
     * new task would append their results and duplicate every record.
     */
    public void loadData() {
        mLoginHisList.clear();
        mLoginHisAdapter.notifyDataSetChanged();
        if (mGetDataAsyncTask.isCancelled() == false && mGetDataAsyncTask.isRunning()) {
            mGetDataAsyncTask.cancel(true);
            LogUtils.d(TAG, "获取登录历史记录异步任务已被取消");
        }
        mGetDataAsyncTask = new GetDataAsyncTask();
        mGetDataAsyncTask.execute();
    }
    
    /**
     * Switches between the list and the no-data text; it is called after a load and after each
     * deletion.
     */
    private void freshView() {
        if (this.mLoginHisList.size() == 0) {
            showNoDataView();
        } else {
            hideNoDataView();
        }
    }

    /**
     * Hides all three arrows, then shows up or down on the sorted column only. With an
     * unrecognised title no arrow is shown and the comparator returns 0 for every pair, so the
     * stable Collections.sort leaves the order unchanged.
     */
    private void orderList(String title, boolean isAsc) {
        mIvNameOrder.setVisibility(GONE);
        mIvClassOrder.setVisibility(GONE);
        mIvNumberOrder.setVisibility(GONE);
        ImageView ivOrderTitle = null;
        if (title.equals(TITLE_NAME)) {
            ivOrderTitle = mIvNameOrder;
        } else if (title.equals(TITLE_CLASS)) {
            ivOrderTitle = mIvClassOrder;
        } else if (title.equals(TITLE_NUMBER)) {
            ivOrderTitle = mIvNumberOrder;
        }
        mCurrentOrderTitle = title;
        mCurrentOrderIsAsc = isAsc;
        if (ivOrderTitle != null) {
            if (mCurrentOrderIsAsc) {
                ivOrderTitle.setBackgroundResource(R.drawable.icon_up);
            } else {
                ivOrderTitle.setBackgroundResource(R.drawable.icon_down);
            }
            ivOrderTitle.setVisibility(VISIBLE);
        }
        Collections.sort(mLoginHisList, new TitleComparator(title, isAsc));
        this.mLoginHisAdapter.notifyDataSetChanged();
    }

    protected void initViewListener() {
        mLlNameTitle.setOnClickListener(this);
        mLlClassTitle.setOnClickListener(this);
        mLlNumberTitle.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    private void showNoDataView() {
        mLvLoginHis.setVisibility(GONE);
        mTvNoData.setVisibility(VISIBLE);
    }

    private void hideNoDataView() {
        mLvLoginHis.setVisibility(VISIBLE);
        mTvNoData.setVisibility(GONE);
    }

    /**
     * Tapping the header already sorted flips direction; tapping another header sorts it
     * ascending. For example, name ascending, then name again gives descending, then class gives
     * class ascending.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_name_title) {
            if (TITLE_NAME.equals(this.mCurrentOrderTitle)) {
                orderList(TITLE_NAME, mCurrentOrderIsAsc ? false : true);
            } else {
                orderList(TITLE_NAME, true);
            }
        } else if (viewId == R.id.ll_class_title) {
            if (TITLE_CLASS.equals(this.mCurrentOrderTitle)) {
                orderList(TITLE_CLASS, mCurrentOrderIsAsc ? false : true);
            } else {
                orderList(TITLE_CLASS, true);
            }
        } else if (viewId == R.id.ll_number_title) {
            if (TITLE_NUMBER.equals(this.mCurrentOrderTitle)) {
                orderList(TITLE_NUMBER, mCurrentOrderIsAsc ? false : true);
            } else {
                orderList(TITLE_NUMBER, true);
            }
        } else if (viewId == R.id.iv_close) {
            finish();
        }
    }

    /**
     * Hides rather than removes the panel. Cancelling a running load keeps its results from being
     * added to the hidden list.
     */
    private void finish() {
        if (mGetDataAsyncTask.isCancelled() == false && mGetDataAsyncTask.isRunning()) {
            mGetDataAsyncTask.cancel(true);
            LogUtils.d(TAG, "获取登录历史记录异步任务已被取消");
        }
        setVisibility(GONE);
    }

    /**
     * isRunning is set in onPreExecute and cleared only in onPostExecute. A cancelled task never
     * clears it, which is why callers also check isCancelled.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, List<LoginHis>> {

        private boolean isRunning = false;

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        protected void onPreExecute() {
            this.isRunning = true;
            LogUtils.d(TAG, "开始登录历史记录异步任务");
        }

        @Override
        protected List<LoginHis> doInBackground(Void... params) {
            // Runs off the UI thread; a null result is treated as no records.
            List<LoginHis> queryResult = mLoginHisPersistenceService.getAllLoginHis();
            return queryResult;
        }

        @Override
        protected void onPostExecute(List<LoginHis> result) {
            this.isRunning = false;
            LogUtils.d(TAG, "完成登录历史记录异步任务：" + (result == null ? 0 : result.size()));
            if (result != null) {
                mLoginHisList.addAll(result);
            }
            freshView();
            // Every load resets sorting to name ascending, discarding any column or direction
            // chosen before.
            orderList(TITLE_NAME, true); // 第一次list需要执行排序
        }
    }

    /**
     * Direction comes from swapping the operands rather than negating the result. Null fields
     * become "", so they sort first in ascending order. Values use String.compareTo, so numbers
     * compare character by character: "10" sorts before "9" because '1' is below '9'.
     */
    private class TitleComparator implements Comparator<LoginHis> {

        private String comparatorTitle;

        private boolean isAsc = true;

        public TitleComparator(String comparatorTitle, boolean isAsc) {
            super();
            this.comparatorTitle = comparatorTitle;
            this.isAsc = isAsc;
        }

        @Override
        public int compare(LoginHis lhs, LoginHis rhs) {
            int result = 0;
            if (comparatorTitle.equals(TITLE_NAME)) {
                result = compareString(lhs.getName(), rhs.getName());
            } else if (comparatorTitle.equals(TITLE_CLASS)) {
                result = compareString(lhs.generateGradeClassName(),
                        rhs.generateGradeClassName());
            } else if (comparatorTitle.equals(TITLE_NUMBER)) {
                result = compareString(lhs.getNumber(), rhs.getNumber());
            }
            return result;
        }

        private int compareString(String leftStr, String rightStr) {
            if (leftStr == null) {
                leftStr = "";
            }
            if (rightStr == null) {
                rightStr = "";
            }
            int result = 0;
            if (isAsc) {
                result = leftStr.compareTo(rightStr);
            } else {
                result = rightStr.compareTo(leftStr);
            }
            return result;
        }
    }

    public interface ChoosedUserCallBack {
        public void choosedUser(String userId, String pwd);
    }

    /**
     * Shares the outer list instance instead of copying it, so sorts and removals there are what
     * the rows show.
     */
    private class LoginHisAdapter extends BaseAdapter {

        private Context mContext;

        private List<LoginHis> mLoginHisList;

        public LoginHisAdapter(List<LoginHis> loginHisList, Context context) {
            super();
            this.mLoginHisList = loginHisList;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return this.mLoginHisList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mLoginHisList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; items are only looked up by position.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Whole rows are not selectable; only the inner choose and delete areas react to taps.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated and its child views are cached in a ViewHolder tag; a
            // recycled row reuses the cached references.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_login_his,
                        null);
                holder = new ViewHolder();
                holder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_user_head);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvClass = (TextView) convertView.findViewById(R.id.tv_class);
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
                holder.llOpChoose = (LinearLayout) convertView
                        .findViewById(R.id.ll_choose_login_his);
                holder.llOpDelete = (LinearLayout) convertView
                        .findViewById(R.id.ll_delete_login_his);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position < this.mLoginHisList.size()) {
                final LoginHis loginHis = this.mLoginHisList.get(position);
                // Only sex "1" gets the girl icon; any other value, including null, gets the boy
                // icon.
                if ("1".equals(loginHis.getSex())) {
                    holder.ivUserHead.setBackgroundResource(R.drawable.icon_girl_student_load);
                } else {
                    holder.ivUserHead.setBackgroundResource(R.drawable.icon_boy_student_load);
                }
                holder.tvName.setText(loginHis.getName());
                holder.tvClass.setText(loginHis.generateGradeClassName());
                holder.tvNumber.setText(loginHis.getNumber());
                // Listeners are rebuilt on every bind, so each captures the position this row had
                // when it was last bound.
                holder.llOpDelete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mDeleteDlg.setOnClickListener4Button2(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes by the bound index from the shared list, then deletes
                                // the stored record by that entry's user id; an index past the end
                                // skips both steps.
                                if (position < mLoginHisList.size()) {
                                    LoginHis deleteHis = mLoginHisList.remove(position);
                                    LogUtils.d(TAG,
                                            "[position:" + position + "]删除数据:"
                                                    + deleteHis.getUserId());
                                    mLoginHisPersistenceService.deleteLoginHis(deleteHis
                                            .getUserId());
                                }
                                if(mDeleteDlg.isShowing()){
                                    mDeleteDlg.dismiss();
                                }
                                // Refreshing the empty state here shows the no-data text after the
                                // last record is deleted.
                                LoginHisAdapter.this.notifyDataSetChanged();
                                freshView();
                            }
                        });
                        mDeleteDlg.show();
                    }
                });
                holder.llOpChoose.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An index past the end only triggers a redraw, so rows are rebound with
                        // current positions.
                        if (position < mLoginHisList.size()) {
                            LoginHis loginHis = mLoginHisList.get(position);
                            if (mChoosedUserCallBack != null) {
                                mChoosedUserCallBack
                                        .choosedUser(loginHis.getUserId(), loginHis.getPwd());
                            }
                            // Hides the panel once a user is picked, whether or not a callback is
                            // set.
                            finish();
                        } else {
                            LoginHisAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            }
            return convertView;
        }

        public final class ViewHolder {
            public ImageView ivUserHead;
            public TextView tvName;
            public TextView tvClass;
            public TextView tvNumber;
            public LinearLayout llOpChoose;
            public LinearLayout llOpDelete;
        }
    }
}
