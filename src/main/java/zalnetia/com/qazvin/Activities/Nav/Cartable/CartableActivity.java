/*
 * Shows a cartable list for the user's roles in a one-page ViewPager and lets the user narrow it
 * with a filter dialog and a removable strip of filter chips. On creation the activity fetches
 * roles and keeps those with a positive cartable count. It then installs the pager adapter for the
 * first of them and opens the filter dialog. Each confirmed filter becomes one CartableFilterModel
 * per set criterion. setFilters folds that list back into single values, hands them to the page's
 * fragment and reloads it, while setCartablefilterOnTop redraws the chip strip;
 * currentCartableFragment and lastCartableFilter are the state these paths share.
 */
package zalnetia.com.qazvin.Activities.Nav.Cartable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import zalnetia.com.qazvin.Activities.CartableFragment;
import zalnetia.com.qazvin.Activities.Main.DialogCartableFilter;
import zalnetia.com.qazvin.Models.CartableFilterModel;
import zalnetia.com.qazvin.Models.ChannelModel;
import zalnetia.com.qazvin.Models.DepartmentModel;
import zalnetia.com.qazvin.Models.LastCartableFilter;
import zalnetia.com.qazvin.Models.StatusModel;
import zalnetia.com.qazvin.Models.SubjectModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.NumberHelper;

public class CartableActivity extends AppCompatActivity implements View.OnClickListener {

    private CartableFragmentAdapter adapterCartableFragment;
    private CartableFilterAdapter adapterCartableFilter;
    /**
     * Horizontal, so the filter chips scroll in a single row.
     */
    private LinearLayoutManager layoutManagerCartableFilter;

    /**
     * Page fragment of the pager; null until the adapter instantiates the page, then reassigned by
     * getItem and instantiateItem.
     */
    private CartableFragment currentCartableFragment = null;
    /**
     * Chips currently shown. setCartablefilterOnTop hands this same list object to the chip
     * adapter, so removing a chip there also removes it here.
     */
    private ArrayList<CartableFilterModel> cartableFilterModel = new ArrayList<>();

    private RecyclerView rvCartableFilters;
    private Button btnCartableOnMap;
    private ImageView btnFilter, btnBack;
    private ProgressBar pb;

    /**
     * Only roles with a positive cartable count, in the order received; the first one seeds the
     * pager, and the dialog offers all of them.
     */
    private ArrayList<SimpleRoleModel> roles = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Null until the user first confirms the dialog, so before then the map button passes null and
     * the first dialog is opened with null.
     */
    private LastCartableFilter lastCartableFilter;

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout; the
     * progress bar starts hidden and getData shows it.
     */
    private void findIds() {
        btnCartableOnMap = findViewById(R.id.btnCartableOnMap);
        layoutManagerCartableFilter = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvCartableFilters = findViewById(R.id.rvCartbaleFilter);
        rvCartableFilters.setLayoutManager(layoutManagerCartableFilter);
        pb = findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        btnFilter = findViewById(R.id.btnFilter);
        btnBack = findViewById(R.id.btnBack);
        btnFilter.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        viewPager = findViewById(R.id.viewPager);
        // Reads lastCartableFilter when the button is tapped, not when the listener is set, so the
        // map screen always gets the criteria in force at that moment.
        btnCartableOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CartableActivity.this, CartableNeshanMapActivity.class);
                intent.putExtra("cartableFilter", lastCartableFilter);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartable);
        findIds();
        // getData depends on findIds having already set pb and viewPager.
        getData();
    }

    /**
     * Loads roles asynchronously; the callback installs the pager and opens the first dialog, so
     * the page stays empty until the request returns.
     */
    public void getData() {
        pb.setVisibility(View.VISIBLE);
        ApiServices.getShared().getRoles(this, ApiServices.getQueue(this), new ApiServices.OnRolesRecieved() {
            @Override
            public void onRolesRecieved(NetErrorModel errorModel, ArrayList<SimpleRoleModel> data) {
                // Hidden on error and on success alike; on error nothing else happens and the
                // pager keeps no adapter.
                pb.setVisibility(View.GONE);
                if (errorModel == null) {
                    // Entries are appended to roles without clearing it first. Example: roles
                    // A(3), B(0), C(1) leave roles as [A, C], and A's id seeds the pager.
                    for (SimpleRoleModel item : data) {
                        if (item.getCartableCount() > 0) {
                            roles.add(item);
                        }
                    }
                    Log.d("heyhey", "the size is: " + roles.size());
                    // With no role holding items the screen stays empty, and the filter button's
                    // size check keeps the dialog closed as well.
                    if (roles.size() == 0)
                        return;
                    // currentCartableFragment is assigned only when the ViewPager instantiates its
                    // page, and the filter callback dereferences it. The adapter is therefore installed
                    // before the dialog is opened, and the dialog is opened only after posting to
                    // the main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // roles holds at least one entry here because of the size check above.
                            adapterCartableFragment = new CartableFragmentAdapter(getSupportFragmentManager(), roles.get(0).getRoleId());
                            viewPager.setAdapter(adapterCartableFragment);
                            viewPager.setOffscreenPageLimit(1);
                            Log.d("heyhey", "the size is\u06f3: " + roles.size());
                            openFilterDialog();
                        }
                    }, 1);

                    Log.d("heyhey", "the size is\u06f4: " + roles.size());
                }
            }
        });
    }

    /**
     * Builds a fresh dialog on each call, pre-filled from lastCartableFilter; its listener runs
     * only when the user confirms a choice.
     */
    private void openFilterDialog() {
        DialogCartableFilter dialog = new DialogCartableFilter(CartableActivity.this, roles, lastCartableFilter);
        dialog.listener = new DialogCartableFilter.OnCartableFilltered() {
            @Override
            public void onCartableFiltered(SimpleRoleModel selectedRole, SubjectModel selectedSubject, SubjectModel selectedSubGroup, DepartmentModel selectedDepartement, ChannelModel selectedChannel, String selectedSentDateFrom, String selectedSentDateUntill, String selectedConfirmedDateFrom, String selectedConfirmedDateUntill, StatusModel selectedStatus, String trackingNo) {
                // Built here with the chosen role, then rebuilt by setFilters from the chip list;
                // both carry the same role because the role id is stored on the fragment before
                // setFilters reads it.
                lastCartableFilter = new LastCartableFilter(selectedSentDateFrom, selectedSentDateUntill, selectedConfirmedDateFrom, selectedConfirmedDateUntill, selectedSubject, selectedSubGroup, selectedDepartement, selectedStatus, selectedChannel, trackingNo, selectedRole.getRoleId()
                );
                // One chip per criterion, in the fixed order below; null objects and empty strings
                // add none. Example: a subject plus a tracking number gives two chips, subject
                // first.
                ArrayList<CartableFilterModel> listFilter = new ArrayList<>();
                if (selectedSubject != null) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.subject;
                    item.selectedSubject = selectedSubject;
                    listFilter.add(item);
                }
                if (selectedSubGroup != null) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.subSubject;
                    item.selectedSubGroup = selectedSubGroup;
                    listFilter.add(item);
                }
                if (selectedDepartement != null) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.departement;
                    item.selectedDepartement = selectedDepartement;
                    listFilter.add(item);
                }
                if (selectedChannel != null) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.recieveChannel;
                    item.selectedChannel = selectedChannel;
                    listFilter.add(item);
                }
                if (selectedStatus != null) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.status;
                    item.selectedStatus = selectedStatus;
                    listFilter.add(item);
                }
                // The string criteria must be non-null here, since equals is called on each of
                // them.
                if (!selectedSentDateFrom.equals("")) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.sentDateFrom;
                    item.selectedSentDateFrom = selectedSentDateFrom;
                    listFilter.add(item);
                }

                if (!selectedSentDateUntill.equals("")) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.sentDateUntill;
                    item.selectedSentDateUntill = selectedSentDateUntill;
                    listFilter.add(item);
                }

                if (!selectedConfirmedDateFrom.equals("")) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.confirmedDateFrom;
                    item.selectedConfirmedDateFrom = selectedConfirmedDateFrom;
                    listFilter.add(item);
                }

                if (!selectedConfirmedDateUntill.equals("")) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.confirmedDateUntill;
                    item.selectedConfirmedDateUntill = selectedConfirmedDateUntill;
                    listFilter.add(item);
                }

                if (!trackingNo.equals("")) {
                    CartableFilterModel item = new CartableFilterModel();
                    item.type = CartableFilterModel.CartableFilterType.trackingNo;
                    item.trackingNo = trackingNo;
                    listFilter.add(item);
                }
                cartableFilterModel = listFilter;

                // roleId is a static field of CartableFragment, as setFilters reads it through the
                // class name; it has to be set before setFilters so the rebuilt lastCartableFilter
                // carries the chosen role.
                currentCartableFragment.roleId = selectedRole.getRoleId();
                Log.i("==>", "onCartableFiltered: " + selectedRole.getRoleId());
                // Reloads the fragment first, then redraws the chip strip from the
                // cartableFilterModel assigned above.
                setFilters(listFilter);
                setCartablefilterOnTop();
            }
        };
        dialog.show();
    }

    /**
     * Folds a chip list back into one value per criterion; criteria with no chip stay null or
     * empty, and if a type appears twice the later chip wins. Called both from the dialog callback
     * and after a chip is removed.
     */
    void setFilters(ArrayList<CartableFilterModel> filters) {
        SubjectModel selectedSubject = null;
        SubjectModel selectedSubGroup = null;
        DepartmentModel selectedDepartement = null;
        StatusModel selectedStatus = null;
        ChannelModel selectedChannel = null;
        String selectedSentDateFrom = "";
        String selectedSentDateUntill = "";
        String selectedConfirmedDateFrom = "";
        String selectedConfirmedDateUntill = "";
        String trackingNo = "";
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.subject) {
                selectedSubject = filters.get(i).selectedSubject;
            }
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.subSubject) {
                selectedSubGroup = filters.get(i).selectedSubGroup;
            }
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.departement) {
                selectedDepartement = filters.get(i).selectedDepartement;
            }
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.status) {
                selectedStatus = filters.get(i).selectedStatus;
            }
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.recieveChannel) {
                selectedChannel = filters.get(i).selectedChannel;
            }
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.sentDateFrom) {
                selectedSentDateFrom = filters.get(i).selectedSentDateFrom;
            }
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.sentDateUntill) {
                selectedSentDateUntill = filters.get(i).selectedSentDateUntill;
            }
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.confirmedDateFrom) {
                selectedConfirmedDateFrom = filters.get(i).selectedConfirmedDateFrom;
            }
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.confirmedDateUntill) {
                selectedConfirmedDateUntill = filters.get(i).selectedConfirmedDateUntill;
            }
            if (filters.get(i).type == CartableFilterModel.CartableFilterType.trackingNo) {
                trackingNo = filters.get(i).trackingNo;
            }
        }
        // What the map screen receives and the dialog is pre-filled with: the criteria in force.
        lastCartableFilter = new LastCartableFilter(selectedSentDateFrom, selectedSentDateUntill, selectedConfirmedDateFrom, selectedConfirmedDateUntill, selectedSubject, selectedSubGroup, selectedDepartement, selectedStatus, selectedChannel, trackingNo, CartableFragment.roleId);
        // Any exception from the fragment calls below, a null currentCartableFragment included, is
        // printed and swallowed rather than ending the activity.
        try {
            // The listener is replaced on each call. The map button is visible only while the
            // list holds at least one row.
            currentCartableFragment.setOnCartableListReceived(new CartableFragment.OnCartableListReceived() {
                @Override
                public void onReceived(int count) {
                    if (count > 0) {
                        btnCartableOnMap.setVisibility(View.VISIBLE);
                    } else {
                        btnCartableOnMap.setVisibility(View.GONE);
                    }
                }
            });
            // Passed in the fragment's own parameter order, with channel before the dates and
            // status after them, which differs from the LastCartableFilter constructor.
            currentCartableFragment.setFilters(
                    selectedSubject,
                    selectedSubGroup,
                    selectedDepartement,
                    selectedChannel,
                    selectedSentDateFrom,
                    selectedSentDateUntill,
                    selectedConfirmedDateFrom,
                    selectedConfirmedDateUntill,
                    selectedStatus,
                    trackingNo);
            // The fragment's state is reset before the filtered fetch is requested.
            currentCartableFragment.resetData();
            currentCartableFragment.getData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every call rather than notifying the old one; an empty list hides
     * the strip instead.
     */
    void setCartablefilterOnTop() {
        if (cartableFilterModel.size() == 0) {
            rvCartableFilters.setVisibility(View.GONE);
        } else {
            rvCartableFilters.setVisibility(View.VISIBLE);
            rvCartableFilters.setAdapter(new CartableFilterAdapter(cartableFilterModel));
        }
    }

    /**
     * Handles only the filter and back buttons registered in findIds; the map button has its own
     * listener.
     */
    @Override
    public void onClick(View view) {
        // Before roles arrive, or when none has items, tapping filter does nothing.
        if (view.getId() == R.id.btnFilter) {
            // dialog open
            if (roles.size() > 0)
                openFilterDialog();
        }
        if (view.getId() == R.id.btnBack) {
            //close this activity from a method
            onBackPressed();
        }
    }

    /**
     * Shows one chip per CartableFilterModel; the list it holds is the activity's
     * cartableFilterModel itself.
     */
    class CartableFilterAdapter extends RecyclerView.Adapter<CartableFilterAdapter.ViewHolder> {

        private ArrayList<CartableFilterModel> data;

        public CartableFilterAdapter(ArrayList<CartableFilterModel> data) {
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(CartableActivity.this.getLayoutInflater().inflate(R.layout.card_cartable_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Chips built by the dialog callback carry one criterion each, so one branch sets the
            // title; if several fields were set, the last matching branch would win.
            CartableFilterModel currentItem = data.get(position);
            if (currentItem.selectedSubject != null)
                holder.tvTitle.setText("گروه موضوع: " + currentItem.selectedSubject.Name);
            if (currentItem.selectedSubGroup != null)
                holder.tvTitle.setText("موضوع: " + currentItem.selectedSubGroup.Name);
            if (currentItem.selectedDepartement != null)
                holder.tvTitle.setText("واحد سازمانی: " + currentItem.selectedDepartement.DepartmentName);
            if (currentItem.selectedChannel != null)
                holder.tvTitle.setText("کانال دریافت: " + currentItem.selectedChannel.CookieChannelName);
            if (currentItem.selectedStatus != null)
                holder.tvTitle.setText("وضعیت: " + currentItem.selectedStatus.CookieStatusName);
            // Dates and the tracking number pass through NumberHelper.toPersian before display,
            // while names are shown as received.
            if (!currentItem.selectedSentDateFrom.equals(""))
                holder.tvTitle.setText("تاریخ ارسال از: " + NumberHelper.toPersian(currentItem.selectedSentDateFrom));
            if (!currentItem.selectedSentDateUntill.equals(""))
                holder.tvTitle.setText("تاریخ ارسال تا: " + NumberHelper.toPersian(currentItem.selectedSentDateUntill));
            if (!currentItem.selectedConfirmedDateFrom.equals(""))
                holder.tvTitle.setText("تاریخ ثبت از: " + NumberHelper.toPersian(currentItem.selectedConfirmedDateFrom));
            if (!currentItem.selectedConfirmedDateUntill.equals(""))
                holder.tvTitle.setText("تاریخ ثبت تا: " + NumberHelper.toPersian(currentItem.selectedConfirmedDateUntill));
            if (!currentItem.trackingNo.equals(""))
                holder.tvTitle.setText("کد پیگیری پیام: " + NumberHelper.toPersian(currentItem.trackingNo));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * The whole row (lly) is the tap target that removes its chip.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout lly;
            public TextView tvTitle;

            public ViewHolder(View itemView) {
                super(itemView);
                lly = itemView.findViewById(R.id.lly);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                lly.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.lly) {
                    // Removes from the shared list, so cartableFilterModel shrinks too. Example:
                    // chips [subject, status]; tapping status leaves [subject] and the fragment
                    // reloads filtered by subject only.
                    data.remove(getAdapterPosition());
                    // When the last chip goes, the dialog opens for a new choice, and the reload
                    // below still runs with no criteria.
                    if (data.size() == 0) {
                        openFilterDialog();
                    }
                    setFilters(data);
                    // Reassigns the same list object; setCartablefilterOnTop then rebuilds the
                    // strip, or hides it when the list is empty.
                    cartableFilterModel = data;
                    setCartablefilterOnTop();
                }
            }
        }
    }

    /**
     * A one-page pager whose only page is the cartable fragment for the role given at
     * construction.
     */
    class CartableFragmentAdapter extends FragmentPagerAdapter {
        private String roleId;

        public CartableFragmentAdapter(FragmentManager fm, String roleId) {
            super(fm);
            this.roleId = roleId;
        }

        /**
         * The pager, not this activity, decides when this runs: not for a fragment that the
         * fragment manager restored, after a rotation for example.
         */
        @Override
        public CartableFragment getItem(int i) {
            CartableFragment cartableFragment = CartableFragment.newInstance(roleId);
            // Since roleId is static, this also resets the role that setFilters later reads
            // through the class.
            cartableFragment.roleId = roleId;
            currentCartableFragment = cartableFragment;
            return currentCartableFragment;
        }

        /**
         * Runs for a new and for a restored fragment alike, so currentCartableFragment is the
         * page's fragment either way.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            currentCartableFragment = (CartableFragment) super.instantiateItem(container, position);
            return currentCartableFragment;
        }

        @Override
        public int getCount() {
            // One page only, so getItem and instantiateItem are only ever called for position 0.
            return 1;
        }
    }

}
