/*
 * Builds the home screen from values cached in SharePrefManager and then keeps them current over
 * the network. onCreateView binds every view, shows the greeting, the balances, three service
 * grids, an optional distributor grid and a banner pager, all read from stored preferences. On
 * each resume with a connection, and on each pull-to-refresh, mUpdateBalance posts to the
 * check-balance endpoint. mShowLoginDetail then decrypts the reply, writes it back to preferences
 * and redraws the grids, banners and balance texts from the newly stored values. Each grid is a
 * MutableList that the fragment owns and shares with its SubServiceAdapter, so the lists are
 * edited in place and the adapter is notified after each change.
 */
package com.pelveria.pay.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.PageTransformer

import com.bumptech.glide.Glide
import com.pelveria.pay.BaseURL.BaseURL
import com.pelveria.pay.CallResAPIPOSTMethod
import com.pelveria.pay.CommingSoonActivity
import com.pelveria.pay.CommissionDetail.CommissionDetails
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.FundRequesDetails.FundRequest
import com.pelveria.pay.LoginUtil
import com.pelveria.pay.MainActivity
import com.pelveria.pay.R
import com.pelveria.pay.ServiceDetailSub.SubServiceAdapter
import com.pelveria.pay.ServiceDetailSub.SubServiceItem
import com.pelveria.pay.ServiceDetailsNew.ServicesItems
import com.pelveria.pay.SharePrefManager
import com.pelveria.pay.SlidingImageAdapter
import com.pelveria.pay.UPIAddMoneyDetails.UPIAddMoney
import com.zhpan.indicator.IndicatorView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every view is a lateinit field assigned once in onCreateView, and every render method reads
 * those fields. mShowLoginDetail, mShowBanners and the mShow*Services methods must therefore not
 * run before onCreateView has assigned them, or Kotlin throws UninitializedPropertyAccessException
 * on the first unassigned field.
 */
class HomeFragment : Fragment() {
    lateinit var root: View

    lateinit var civ_profile: CircleImageView
    lateinit var tv_name: TextView
    lateinit var tv_wallet_balance: TextView
    lateinit var vw_line: View
    lateinit var ll_aeps: LinearLayout
    lateinit var tv_aeps_balance: TextView
    lateinit var vw_line2: View
    lateinit var ll_outstanding: LinearLayout
    lateinit var tv_outstanding_balance: TextView
    lateinit var ll_add_money: LinearLayout
    lateinit var tv_company: TextView
    lateinit var ll_commission: LinearLayout
    lateinit var ll_university: LinearLayout
    lateinit var cv_share_1: CardView
    lateinit var cv_share_2: CardView
    lateinit var ll_share: LinearLayout

    lateinit var swipe: SwipeRefreshLayout

    lateinit var all_services: RecyclerView
    /**
     * Nullable only in its type. onCreateView assigns it before the first mShowServices call, and
     * the render loops then dereference it with !!.
     */
    var servicesCardAdapter: SubServiceAdapter? = null
    lateinit var rv_distributer_service: RecyclerView
    /**
     * onCreateView gives this field a fresh list and then builds the adapter on that same
     * instance. Tiles appear only while field and adapter share one list, so appending must go
     * through this field and the field must not be reassigned afterwards.
     */
    private var servicesItemsDistributer: MutableList<SubServiceItem> = ArrayList()
    var distributerServicesCardAdapter: SubServiceAdapter? = null

    /**
     * Key passed with the encrypted data field to LoginUtil.decryptAES in mShowLoginDetail; the
     * decrypted text must parse as a JSON object for the rest of that method to run.
     */
    var cipherKey = "CIPHER_KEY_HERE_"
    /**
     * Tiles of the recharge and bill grid, shared by reference with servicesCardAdapter.
     * mShowServices clears and refills this list in place rather than replacing it, so the adapter
     * keeps seeing the same list.
     */
    private var servicesItems: MutableList<SubServiceItem> = ArrayList()

    //banking service
    lateinit var ll_banking: LinearLayout
    lateinit var ll_recharge_and_bill: LinearLayout
    lateinit var tv_view_all_banking: TextView
    lateinit var rv_banking_service: RecyclerView
    var servicesCardAdapterBanking: SubServiceAdapter? = null
    /**
     * Tiles of the banking grid, shared with servicesCardAdapterBanking. mShowBankingService
     * empties and refills it on every call, including each call that follows a successful balance
     * refresh.
     */
    private var servicesItemsBanking: MutableList<SubServiceItem> = ArrayList()

    lateinit var tv_view_all: TextView

    //other service
    lateinit var tv_view_other: TextView
    lateinit var rv_other: RecyclerView
    var servicesCardAdapterOther: SubServiceAdapter? = null
    /**
     * Tiles of the other-services grid, shared with servicesCardAdapterOther and rebuilt in place
     * by mShowOtherServices.
     */
    private var servicesItemsOther: MutableList<SubServiceItem> = ArrayList()
    lateinit var ll_distributer: LinearLayout
    lateinit var ll_retailer_details: LinearLayout
    lateinit var ll_other: LinearLayout

    //banner
    lateinit var viewPager: ViewPager2
    lateinit var indicator_view: IndicatorView

    var viewpager_banners: ViewPager? = null
    lateinit var bannerImageUrls: ArrayList<String>
    var currentPage_banners: Int = 0
    var NUM_PAGES_banner: Int = 0
    /**
     * Holds at most one live Timer. mShowBanners cancels the previous one before creating a new
     * one, and onPause and onDestroy cancel whichever one is current.
     */
    var swipeTimer_banners: Timer? = null

    @SuppressLint("WrongConstant", "SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        root = inflater!!.inflate(R.layout.fragment_home, container, false)

        civ_profile = root.findViewById(R.id.civ_profile)
        // Glide.with(this) ties the image request to the fragment lifecycle, so the load is
        // dropped once the fragment is destroyed. The URL is the profile_photo value last saved to
        // preferences.
        Glide.with(this@HomeFragment).load(SharePrefManager.getInstance(activity)!!.mGetSingleData("profile_photo"))
            .into(civ_profile)

        tv_name = root.findViewById(R.id.tv_name)
        tv_name.setText("Hi, " + SharePrefManager.getInstance(activity)!!.mGetFirstName() + " \uD83D\uDC4B")

        tv_wallet_balance = root.findViewById(R.id.tv_wallet_balance)
        // At creation these three balances come only from cached preferences. mShowLoginDetail
        // rewrites the same texts after a successful refresh has saved new values.
        tv_wallet_balance.setText(resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(activity)!!.mGetMainBalance())

        vw_line = root.findViewById(R.id.vw_line)

        ll_aeps = root.findViewById(R.id.ll_aeps)
        tv_aeps_balance = root.findViewById(R.id.tv_aeps_balance)
        tv_aeps_balance!!.text =
            resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(activity)!!
                .mGetAEPSBalance()

        vw_line2 = root.findViewById(R.id.vw_line2)

        ll_outstanding = root.findViewById(R.id.ll_outstanding)
        tv_outstanding_balance = root.findViewById(R.id.tv_outstanding_balance)
        tv_outstanding_balance!!.text =
            resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(activity)!!
                .mGetOutstandingBalance()

        ll_add_money = root.findViewById(R.id.ll_add_money)
        // The menu is offered only when mIsShowAddMoney is true. Only mShowBankingService sets
        // that flag, and it does so when the cached services contain a category with id "10".
        // mShowBankingService("less") runs further down in onCreateView, before any click can
        // arrive, so the flag already reflects the stored services when the user taps.
        ll_add_money!!.setOnClickListener {
            if (mIsShowAddMoney) {
                val popupMenu = PopupMenu(activity, ll_add_money)
                popupMenu.getMenu().add("Make fund request")
                popupMenu.getMenu().add("Add using UPI")
                popupMenu.show()
                // The chosen entry is identified by its title text, so renaming "Add using UPI"
                // here requires changing the comparison below too. Any other title falls through
                // to FundRequest. Returning true marks the click as handled.
                popupMenu.setOnMenuItemClickListener { item ->
                    if (item.getTitle().toString().equals("Add using UPI")) {
                        startActivity(
                            Intent(
                                activity,
                                UPIAddMoney::class.java
                            )
                        )
                    } else {
                        startActivity(
                            Intent(
                                activity,
                                FundRequest::class.java
                            )
                        )
                    }
                    true
                }
            } else {
                startActivity(Intent(activity, FundRequest::class.java))
            }
        }

        tv_company = root.findViewById(R.id.tv_company)
        val shop_name = SharePrefManager.getInstance(activity)!!.mGetSingleData("shop_name")
        tv_company.setText("Shop name : " + shop_name)


        swipe = root.findViewById(R.id.swipe)
        swipe!!.setColorSchemeColors(requireActivity().resources.getColor(R.color.colorPrimary))
        // A refresh starts only when a connection is detected. mUpdateBalance turns the spinner on
        // in onPreExecute and off in onPostExecute.
        swipe!!.setOnRefreshListener {
            if (DetectConnection.checkInternetConnection(activity)) {
                mUpdateBalance()
            } else {
                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
            }
        }

        ll_banking = root.findViewById(R.id.ll_banking)
        ll_recharge_and_bill = root.findViewById(R.id.ll_recharge_and_bill)
        tv_view_all_banking = root.findViewById(R.id.tv_view_all_banking)
        // The label text itself is the toggle state. The comparison ignores case, so the "View
        // All" text set elsewhere still matches "View all". Example: the label reads "View All", a
        // tap calls mShowBankingService("all") and the label becomes "Show less"; the next tap
        // calls mShowBankingService("less").
        tv_view_all_banking.setOnClickListener {
            if (tv_view_all_banking.text.toString().equals("View all", ignoreCase = true)) {
                mShowBankingService("all")
                tv_view_all_banking.text = "Show less"
            } else {
                mShowBankingService("less")
                tv_view_all_banking.text = "View All"
            }
        }
        rv_banking_service = root.findViewById(R.id.rv_banking_service)
        // Four columns, so the cap of four tiles that mShowBankingService applies in "less" mode
        // is exactly one row.
        rv_banking_service.setLayoutManager(GridLayoutManager(activity, 4))
        // The order matters here: create the list, build the adapter on it, then fill it. Filling
        // before the adapter exists would make the !!-notify inside mShowBankingService throw.
        servicesItemsBanking = ArrayList()
        servicesCardAdapterBanking = SubServiceAdapter(activity, servicesItemsBanking)
        rv_banking_service!!.setAdapter(servicesCardAdapterBanking)
        mShowBankingService("less")

        tv_view_all = root.findViewById(R.id.tv_view_all)
        // Same label-driven toggle as the banking section, for the recharge and bill grid;
        // mShowServices("less") caps it at eight tiles, which is two rows of four.
        tv_view_all.setOnClickListener {
            if (tv_view_all.text.toString().equals("View All", ignoreCase = true)) {
                mShowServices("all")
                tv_view_all.text = "Show less"
            } else {
                mShowServices("less")
                tv_view_all.text = "View All"
            }
        }
        all_services = root.findViewById(R.id.all_services)
        all_services!!.setLayoutManager(GridLayoutManager(activity, 4))
        servicesItems = ArrayList()
        servicesCardAdapter = SubServiceAdapter(activity, servicesItems)
        all_services!!.setAdapter(servicesCardAdapter)
        mShowServices("less")

        tv_view_other = root.findViewById(R.id.tv_view_other)
        // Label-driven toggle for the other-services grid, whose "less" cap in mShowOtherServices
        // is four tiles.
        tv_view_other.setOnClickListener {
            if (tv_view_other.text.toString().equals("View All", ignoreCase = true)) {
                mShowOtherServices("all")
                tv_view_other.text = "Show less"
            } else {
                mShowOtherServices("less")
                tv_view_other.text = "View All"
            }
        }
        rv_other = root.findViewById(R.id.rv_other)
        rv_other.setLayoutManager(GridLayoutManager(activity, 4))
        servicesItemsOther = ArrayList()
        servicesCardAdapterOther = SubServiceAdapter(activity, servicesItemsOther)
        rv_other!!.setAdapter(servicesCardAdapterOther)
        mShowOtherServices("less")

        ll_retailer_details = root.findViewById(R.id.ll_retailer_details)
        ll_distributer = root.findViewById(R.id.ll_distributer)


        rv_distributer_service = root.findViewById(R.id.rv_distributer_service)
        rv_distributer_service.setLayoutManager(GridLayoutManager(activity, 4))
        servicesItemsDistributer = ArrayList()
        distributerServicesCardAdapter =
            SubServiceAdapter(activity, servicesItemsDistributer)
        rv_distributer_service!!.setAdapter(distributerServicesCardAdapter)
        // A stored role id below 8 swaps the retailer block for the distributor block and fills
        // the distributor grid; for example, role 5 gets the distributor grid and role 8 the
        // retailer details. mShowDistributerServices appends without clearing, so it relies on the
        // list having been freshly created just above.
        if (SharePrefManager.getInstance(activity)!!.mGetRoleId() < 8) {
            ll_retailer_details.visibility = View.GONE
            ll_distributer.visibility = View.VISIBLE
            mShowDistributerServices()
        } else {
            ll_retailer_details.visibility = View.VISIBLE
            ll_distributer.visibility = View.GONE
        }



        ll_commission = root.findViewById(R.id.ll_commission)
        ll_commission.setOnClickListener {
            startActivity(Intent(activity, CommissionDetails::class.java))
        }

        ll_share = root.findViewById(R.id.ll_share)
        // Shares a plain-text store link built from this app's own package name through the system
        // chooser. cv_share_1 and cv_share_2 below send the identical intent, so a change to the
        // message has to be made in all three places.
        ll_share.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val shareBody =
                "https://play.google.com/store/apps/details?id=" + requireActivity().packageName
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(shareIntent, "Share via"))
        }

        ll_university = root.findViewById(R.id.ll_university)
        ll_university.setOnClickListener {
            startActivity(Intent(activity, CommingSoonActivity::class.java))
        }

        cv_share_1 = root.findViewById(R.id.cv_share_1)
        cv_share_1!!.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val shareBody =
                "https://play.google.com/store/apps/details?id=" + requireActivity().packageName
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(shareIntent, "Share via"))
        }

        cv_share_2 = root.findViewById(R.id.cv_share_2)
        cv_share_2!!.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val shareBody =
                "https://play.google.com/store/apps/details?id=" + requireActivity().packageName
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(shareIntent, "Share via"))
        }


        viewPager = root.findViewById(R.id.viewPager)

        // Keeps one page on each side laid out, so the neighbouring banner exists to be drawn by
        // the transformer below.
        viewPager.setOffscreenPageLimit(1)

        val nextItemVisiblePx = resources.getDimension(R.dimen.viewpager_next_item_visible)
        val currentItemHorizontalMarginPx =
            resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin)
        val pageTranslationX = nextItemVisiblePx + currentItemHorizontalMarginPx
        // A page offset by position p is shifted by -p times (visible sliver + margin) and scaled
        // vertically to 1 - 0.25|p|. Example: the next page at p = 1 is pulled left by
        // pageTranslationX and drawn at 0.75 height; mid-swipe at p = 0.5 it is at 0.875.
        val pageTransformer = PageTransformer { page: View, position: Float ->
            page.setTranslationX(-pageTranslationX * position)
            page.setScaleY(1 - (0.25f * abs(position)))
        }
        viewPager.setPageTransformer(pageTransformer)

        // Built from the same current-item margin dimension that is added into pageTranslationX,
        // so the decoration and the transformer use one spacing value.
        val itemDecoration: RecyclerView.ItemDecoration = HorizontalMarginItemDecoration(
            requireActivity(),
            R.dimen.viewpager_current_item_horizontal_margin
        )
        viewPager.addItemDecoration(itemDecoration)

        indicator_view = root.findViewById(R.id.indicator_view)

        // mShowBanners sets the pager adapter and its visibility, so it runs before the indicator
        // is bound to the pager and notified.
        mShowBanners()
        // Init Indicator
        indicator_view.apply {
            setIndicatorStyle(4)
            setSliderHeight(15f)
            setSliderWidth(15f)
            setSlideMode(4)
            setSliderGap(6f)
            setSliderWidth(15f, 40f)
            setSliderColor(
                resources.getColor(R.color.light_gray),
                resources.getColor(R.color.colorPrimary)
            )
            setOrientation(0)
            setupWithViewPager(viewPager)
        }.notifyDataChanged()

        return root
    }

    /**
     * Builds three fixed tiles locally, without any server data. Each tile's service_id is its
     * display name, and its icon is the drawable at the same index. serviceList and iconList must
     * stay the same length and order, because a longer serviceList makes iconList.get(i) throw
     * IndexOutOfBoundsException.
     */
    private fun mShowDistributerServices() {
        val serviceList =
            arrayOf("Add member", "Fund transfer", "Outstanding balance")

        val iconList =
            arrayListOf(
                R.drawable.add_member_icon,
                R.drawable.fund_transfer,
                R.drawable.fund_transfer
            )

        for (i in serviceList.indices) {

            val subServiceItem = SubServiceItem()
            subServiceItem.service_id = serviceList.get(i)
            subServiceItem.service_name = serviceList.get(i)
            subServiceItem.bbps = "0"
            subServiceItem.image = iconList.get(i)
            subServiceItem.service_image = ""

            servicesItemsDistributer.add(subServiceItem)
            distributerServicesCardAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * Starts false and is only ever set to true, by mShowBankingService; nothing in this class
     * sets it back.
     */
    private var mIsShowAddMoney = false
    /**
     * Rebuilds the banking grid from the stored services JSON, keeping the sub-services of
     * categories "4", "5" and "6". The list is cleared first, so if a missing key makes getString
     * or getJSONArray throw, the grid keeps only the tiles added before the failure, and the
     * toggle and section visibility below are left as they were.
     */
    private fun mShowBankingService(showType: String) {
        println("banking service function called")
        servicesItemsBanking!!.clear()
        try {
            val main_services = JSONArray(
                SharePrefManager.getInstance(
                    activity
                )!!.mGetServices()
            )
            for (i in 0 until main_services.length()) {
                val jsonObject = main_services.getJSONObject(i)
                val serviceCategory = ServicesItems()
                val service_id = jsonObject.getString("id")
                serviceCategory.id = service_id
                serviceCategory.name = jsonObject.getString("title")
                // Stores the category's whole data array as text and links it to every tile built
                // from that category.
                serviceCategory.data = "" + jsonObject.getJSONArray("data")
                if (service_id.equals("10")) {
                    mIsShowAddMoney = true
                }

                // Each tile copies seven string fields from its sub-service object. All seven keys
                // are required, because getString throws JSONException when a key is absent.
                if (service_id.equals("4") || service_id.equals("5") || service_id.equals("6")) {
                    val data = jsonObject.getJSONArray("data")
                    for (j in 0 until data.length()) {
                        val main_sub_cat_object = data.getJSONObject(j)
                        val subServiceItem = SubServiceItem()
                        subServiceItem.service_id = main_sub_cat_object.getString("service_id")
                        subServiceItem.service_name =
                            main_sub_cat_object.getString("service_name")
                        subServiceItem.service_image =
                            main_sub_cat_object.getString("service_image")
                        subServiceItem.bbps = main_sub_cat_object.getString("bbps")
                        subServiceItem.report_title =
                            main_sub_cat_object.getString("report_title")
                        subServiceItem.report_url = main_sub_cat_object.getString("report_url")
                        subServiceItem.report_is_static =
                            main_sub_cat_object.getString("report_is_static")
                        subServiceItem.servicesItems = serviceCategory
                        servicesItemsBanking!!.add(subServiceItem)
                        servicesCardAdapterBanking!!.notifyDataSetChanged()
                    }
                }
            }
            // "less" keeps the first four tiles by copying them out, clearing the list and adding
            // them back, so the adapter keeps the same list instance. Example: 6 tiles leaves 4
            // with the link visible; exactly 4 tiles keeps all 4 and hides the link, because the
            // test is strictly greater than 4.
            if (showType == "less") {
                val tempStoreServices: MutableList<SubServiceItem> = ArrayList()
                if (servicesItemsBanking!!.size > 4) {
                    tv_view_all_banking.visibility = View.VISIBLE
                    for (i in 0..3) {
                        tempStoreServices.add(servicesItemsBanking!![i])
                    }
                    servicesItemsBanking!!.clear()
                    servicesItemsBanking!!.addAll(tempStoreServices)
                    servicesCardAdapterBanking?.notifyDataSetChanged()
                } else {
                    tv_view_all_banking.visibility = View.GONE
                }
                // The label is set here as well as in the click listener, so it matches the mode
                // when this method is called from mShowLoginDetail after a refresh.
                tv_view_all_banking.text = "View All"
            } else {
                tv_view_all_banking.text = "Show less"
            }
            // The whole banking section is hidden when no category 4, 5 or 6 sub-service exists,
            // or when the "all" mode yields nothing.
            if (servicesItemsBanking!!.size == 0) {
                ll_banking.visibility = View.GONE
            } else {
                ll_banking.visibility = View.VISIBLE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the other-services grid from the same stored JSON with the opposite filter: every
     * category except "1", "2", "4", "5" and "6". Categories such as "10" therefore land here. It
     * clears the list first, and a JSONException stops the rebuild midway.
     */
    private fun mShowOtherServices(showType: String) {
        println("other service function called")
        servicesItemsOther!!.clear()
        try {
            val main_services = JSONArray(
                SharePrefManager.getInstance(
                    activity
                )!!.mGetServices()
            )
            for (i in 0 until main_services.length()) {
                val jsonObject = main_services.getJSONObject(i)
                val serviceCategory = ServicesItems()
                val service_id = jsonObject.getString("id")
                serviceCategory.id = service_id
                serviceCategory.name = jsonObject.getString("title")
                serviceCategory.data = "" + jsonObject.getJSONArray("data")
                if (!service_id.equals("1") && !service_id.equals("2") && !service_id.equals("4") && !service_id.equals(
                        "5"
                    ) && !service_id.equals("6")
                ) {
                    val data = jsonObject.getJSONArray("data")
                    for (j in 0 until data.length()) {
                        val main_sub_cat_object = data.getJSONObject(j)
                        val subServiceItem = SubServiceItem()
                        subServiceItem.service_id = main_sub_cat_object.getString("service_id")
                        subServiceItem.service_name =
                            main_sub_cat_object.getString("service_name")
                        subServiceItem.service_image =
                            main_sub_cat_object.getString("service_image")
                        subServiceItem.bbps = main_sub_cat_object.getString("bbps")
                        subServiceItem.report_title =
                            main_sub_cat_object.getString("report_title")
                        subServiceItem.report_url = main_sub_cat_object.getString("report_url")
                        subServiceItem.report_is_static =
                            main_sub_cat_object.getString("report_is_static")
                        subServiceItem.servicesItems = serviceCategory
                        servicesItemsOther!!.add(subServiceItem)
                        servicesCardAdapterOther!!.notifyDataSetChanged()
                    }
                }
            }
            // Same four-tile cut as the banking grid. Example: 9 other tiles are cut to 4 with
            // "View All" shown; 3 tiles stay as they are and the link is hidden.
            if (showType == "less") {
                val tempStoreServices: MutableList<SubServiceItem> = ArrayList()
                if (servicesItemsOther!!.size > 4) {
                    tv_view_other.visibility = View.VISIBLE
                    for (i in 0..3) {
                        tempStoreServices.add(servicesItemsOther!![i])
                    }
                    servicesItemsOther!!.clear()
                    servicesItemsOther!!.addAll(tempStoreServices)
                    servicesCardAdapterOther?.notifyDataSetChanged()
                } else {
                    tv_view_other.visibility = View.GONE
                }
                tv_view_other.text = "View All"
                println("other if is called")
            } else {
                tv_view_other.text = "Show less"
                println("other else is called")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Applies a check-balance reply. The reply must be JSON whose status equals "success" ignoring
     * case; anything else leaves all stored data and views unchanged. On success, the data field
     * is decrypted and the userdetails, companydetails and banner values are read, optional keys
     * are saved one by one, and the full profile is written through mSaveUserData. The service
     * grids, banners and balance texts are then redrawn from preferences, and MainActivity is told
     * to update. Any JSONException ends the method and is only printed.
     */
    protected fun mShowLoginDetail(response: String?) {
        var status = ""
        var first_name = ""
        var last_name = ""
        var email = ""
        var mobile = ""
        var role_id = ""
        var scheme_id = ""
        var joing_date = ""
        var permanent_address = ""
        var permanent_city = ""
        var permanent_state = ""
        var permanent_district = ""
        var permanent_pin_code = ""
        var present_address = ""
        var present_city = ""
        var present_state = ""
        var present_district = ""
        var present_pin_code = ""
        var shop_name = ""
        var office_address = ""
        var call_back_url = ""
        var profile_photo = ""
        var shop_photo = ""
        var gst_regisration_photo = ""
        var pancard_photo = ""
        var cancel_cheque = ""
        var address_proof = ""
        var kyc_status = ""
        var kyc_remark = ""
        var mobile_verified = ""
        var lock_amount = ""
        var session_id = ""
        var active = ""
        var reason = ""
        var api_token = ""
        var user_balance = ""
        var aeps_balance = ""
        var icici_agent_id = ""
        var outlet_id = ""


        //Schemes
        var recharge = ""
        var money = ""
        var aeps = ""
        var payout = ""
        var pancard = ""
        var ecommerce = ""

        var update_one = ""
        var update_two = ""
        var update_three = ""
        var update_for = ""

        //company details
        var company_name = ""
        var company_email = ""
        var company_address = ""
        var company_address_two = ""
        var support_number = ""
        var whatsapp_number = ""
        var company_logo = ""
        var company_website = ""
        var news = ""
        var sender_id = ""

        var company_recharge = ""
        var company_money = ""
        var company_aeps = ""
        var company_payout = ""
        var company_pancard = ""
        var company_ecommerce = ""
        var view_plan = ""
        try {
            val responseObject = JSONObject(response)
            if (responseObject.has("message")) {
                responseObject.getString("message")
            }
            // status defaults to an empty value, so a reply without a status key fails the success
            // test and nothing is applied.
            if (responseObject.has("status")) {
                status = responseObject.getString("status")
            }
            var data = ""
            if (responseObject.has("data")) {
                data = responseObject.getString("data")
            }

            if (status.equals("success", ignoreCase = true)) {
                // decode data
                val loginUtil = LoginUtil()
                val jsonData = loginUtil.decryptAES(data, cipherKey)
                val data_obj = JSONObject(jsonData)
                // userdetails and every key read here without a has check are required; one
                // missing key throws, skips mSaveUserData and all redrawing, and any optional
                // values already saved stay saved.
                val userdetails = data_obj.getJSONObject("userdetails")
                first_name = userdetails.getString("first_name")
                last_name = userdetails.getString("last_name")
                email = userdetails.getString("email")
                mobile = userdetails.getString("mobile")
                role_id = userdetails.getString("role_id")
                scheme_id = userdetails.getString("scheme_id")
                joing_date = userdetails.getString("joining_date")
                permanent_address = userdetails.getString("address")
                permanent_city = userdetails.getString("city")
                permanent_state = userdetails.getString("state_id")
                permanent_district = userdetails.getString("district_id")
                permanent_pin_code = userdetails.getString("pin_code")
                shop_name = userdetails.getString("shop_name")
                office_address = userdetails.getString("office_address")
                call_back_url = userdetails.getString("call_back_url")
                profile_photo = userdetails.getString("profile_photo")
                shop_photo = userdetails.getString("shop_photo")
                gst_regisration_photo = userdetails.getString("gst_regisration_photo")
                pancard_photo = userdetails.getString("pancard_photo")
                cancel_cheque = userdetails.getString("cancel_cheque")
                address_proof = userdetails.getString("address_proof")
                kyc_status = userdetails.getString("kyc_status")
                kyc_remark = userdetails.getString("kyc_remark")
                mobile_verified = userdetails.getString("mobile_verified")
                lock_amount = userdetails.getString("lock_amount")
                session_id = userdetails.getString("session_id")
                active = userdetails.getString("active")
                reason = userdetails.getString("reason")
                api_token = userdetails.getString("api_token")
                user_balance = userdetails.getString("user_balance")
                aeps_balance = userdetails.getString("aeps_balance")

                // Optional keys are written straight to preferences as they are found, ahead of
                // the combined mSaveUserData call, so they persist even when a later required key
                // is missing.
                if (userdetails.has("outstanding")) {
                    val outstanding = userdetails.getString("outstanding")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveSingleData("outstanding", outstanding)
                }
                if (userdetails.has("agreement_status")) {
                    val agreement_status = userdetails.getString("agreement_status")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveSingleData("agreement_status", agreement_status)
                }
                // Required like the fields above. It is passed to mSaveUserData in the slot right
                // after present_state.
                val lien_amount = userdetails.getString("lien_amount")
                if (userdetails.has("gst_registration_number")) {
                    val gst_registration_number = userdetails.getString("gst_registration_number")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveSingleData("gst_registration_number", gst_registration_number)
                }
                if (userdetails.has("pancard_number")) {
                    val pancard_number = userdetails.getString("pancard_number")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveSingleData("pancard_number", pancard_number)
                }
                if (userdetails.has("cancel_cheque_number")) {
                    val cancel_cheque_number = userdetails.getString("cancel_cheque_number")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveSingleData("cancel_cheque_number", cancel_cheque_number)
                }
                if (userdetails.has("address_proof_back_side")) {
                    val address_proof_back_side = userdetails.getString("address_proof_back_side")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveSingleData("address_proof_back_side", address_proof_back_side)
                }
                if (userdetails.has("address_proof_number")) {
                    val address_proof_number = userdetails.getString("address_proof_number")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveSingleData("address_proof_number", address_proof_number)
                }
                if (userdetails.has("account_number")) {
                    val account_number = userdetails.getString("account_number")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveSingleData("account_number", account_number)
                }
                if (userdetails.has("ifsc_code")) {
                    val ifsc_code = userdetails.getString("ifsc_code")
                    SharePrefManager.getInstance(activity)!!.mSaveSingleData("ifsc_code", ifsc_code)
                }
                if (userdetails.has("pan_number")) {
                    val pan_number = userdetails.getString("pan_number")
                    SharePrefManager.getInstance(activity)!!.mSaveSingleData("pan_number", pan_number)
                }
                if (userdetails.has("agentonboarding")) {
                    val agentonboarding = userdetails.getString("agentonboarding")
                    SharePrefManager.getInstance(activity)!!.mSaveSingleData("agentonboarding", agentonboarding)
                }
                if (userdetails.has("ekyc")) {
                    val ekyc = userdetails.getString("ekyc")
                    SharePrefManager.getInstance(activity)!!.mSaveSingleData("ekyc", ekyc)
                }

                // companydetails is required, together with the eleven keys read from it here
                // without a has check.
                val companydetails = data_obj.getJSONObject("companydetails")
                company_name = companydetails.getString("company_name")
                company_email = companydetails.getString("company_email")
                company_address = companydetails.getString("company_address")
                company_address_two = companydetails.getString("company_address_two")
                support_number = companydetails.getString("support_number")
                whatsapp_number = companydetails.getString("whatsapp_number")
                company_logo = companydetails.getString("company_logo")
                company_website = companydetails.getString("company_website")
                news = companydetails.getString("news")
                sender_id = companydetails.getString("sender_id")
                view_plan = companydetails.getString("view_plan")

                // transaction_pin and upi_id are stored only when the server sends them; if a key
                // is absent, the value saved earlier stays in preferences.
                if (companydetails.has("transaction_pin")) {
                    val transaction_pin = companydetails.getString("transaction_pin")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveSingleData("transaction_pin", transaction_pin)
                }

                if (companydetails.has("upi_id")) {
                    val upi_id = companydetails.getString("upi_id")
                    SharePrefManager.getInstance(activity)!!.mSaveSingleData("upi_id", upi_id)
                }

                // The banner array is required here. Its text form is saved through mSaveUserData,
                // and mShowBanners reads it back from preferences later in this method.
                val banners = data_obj.getJSONArray("banner")

                if (data_obj.has("total_notification")) {
                    val total_notification = data_obj.getString("total_notification")
                    SharePrefManager.getInstance(activity)!!
                        .mSaveNoOfNotification(total_notification)
                }
                if (data_obj.has("notification")) {
                    val notifications = data_obj.getJSONArray("notification").toString()
                    SharePrefManager.getInstance(activity)!!.mSaveAllNotification(notifications)
                }

                // When recharge_badge is present, its text is saved through mSaveServicesName and
                // all three service grids are rebuilt in "less" mode. This resets any expanded
                // grid to its short form, and it happens before mSaveUserData.
                if (data_obj.has("recharge_badge")) {
                    SharePrefManager.getInstance(activity)!!
                        .mSaveServicesName(data_obj.getString("recharge_badge"))
                    val data = data_obj.getJSONArray("recharge_badge")
                    Log.e("data", "services " + data.toString())
                    if (data.length() == 0) {
                        val services = SharePrefManager.getInstance(activity)!!.mGetServices()
                        JSONArray(services)
                    }
                    mShowBankingService("less")
                    mShowServices("less")
                    mShowOtherServices("less")
                }

                // Today's sale and profit are each saved only when present, inside an optional
                // sales object.
                if (data_obj.has("sales")) {
                    val salesObject = data_obj.getJSONObject("sales")
                    if (salesObject.has("today_sale")) {
                        val todaySale = salesObject.getString("today_sale")
                        SharePrefManager.getInstance(activity)!!.mSaveTodaySale(todaySale)
                    }
                    if (salesObject.has("today_profit")) {
                        val todayProfit = salesObject.getString("today_profit")
                        SharePrefManager.getInstance(activity)!!.mSaveTodayProfit(todayProfit)
                    }
                }

                // The reply carries no username or password, so both are read back from
                // preferences and passed through unchanged to mSaveUserData.
                val user_name = SharePrefManager.getInstance(activity)!!.mGetUsername()
                val pass = SharePrefManager.getInstance(activity)!!.password
                // An empty api_token in the reply keeps the stored token, so a reply without a
                // token still lets later calls authenticate.
                if (api_token == "") {
                    api_token = SharePrefManager.getInstance(activity)!!.mGetApiToken()
                }
                // Every argument is a positional String, so the order here must match the
                // parameter order of mSaveUserData exactly. Swapping two neighbours, such as the
                // district and pin code, still compiles and silently stores each value under the
                // other's name.
                SharePrefManager.getInstance(activity)!!
                    .mSaveUserData(
                        user_name,
                        pass,
                        first_name,
                        last_name,
                        email,
                        mobile,
                        role_id,
                        scheme_id,
                        joing_date,
                        permanent_address,
                        permanent_city,
                        permanent_district,
                        permanent_pin_code,
                        permanent_state,
                        present_address,
                        present_city,
                        present_district,
                        present_pin_code,
                        present_state,
                        lien_amount,
                        office_address,
                        call_back_url,
                        profile_photo,
                        shop_name,
                        shop_photo,
                        gst_regisration_photo,
                        pancard_photo,
                        cancel_cheque,
                        address_proof,
                        kyc_status,
                        kyc_remark,
                        mobile_verified,
                        lock_amount,
                        session_id,
                        active,
                        reason,
                        api_token,
                        user_balance,
                        aeps_balance,

                        //scheme
                        recharge,
                        money,
                        aeps,
                        payout,
                        pancard,
                        ecommerce,

                        //company name
                        company_name,
                        company_email,
                        company_address,
                        company_address_two,
                        support_number,
                        whatsapp_number,
                        company_logo,
                        company_website,
                        news,
                        update_one,
                        update_two,
                        update_three,
                        update_for,

                        sender_id,
                        company_recharge,
                        company_money,
                        company_aeps,
                        company_payout,
                        view_plan,

                        company_pancard,
                        company_ecommerce,

                        banners.toString(),
                        icici_agent_id,
                        outlet_id
                    )
                // Runs after mSaveUserData so that mShowBanners reads the banners just saved, not
                // the previous ones.
                mShowBanners()

                // The balances are re-read from preferences rather than taken from the local
                // variables, so they show whatever mSaveUserData stored.
                tv_wallet_balance.setText(resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(activity)!!.mGetMainBalance())
                tv_aeps_balance.setText(resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(activity)!!.mGetAEPSBalance())
                tv_outstanding_balance.setText(resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(activity)!!.mGetOutstandingBalance())
                // The host activity must be MainActivity, because the cast and the !! throw for
                // any other host. Its mUpdateBalance belongs to the activity and is separate from
                // the fragment method of the same name.
                val mainActivity = activity as MainActivity?
                mainActivity!!.mUpdateBalance()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Posts a single data form parameter to the check-balance endpoint, together with the stored
     * api token. The reply is handled in onPostExecute on the anonymous CallResAPIPOSTMethod
     * subclass, and execute() starts the request.
     */
    protected fun mUpdateBalance() {
        val builder = Uri.Builder()
        builder.appendQueryParameter("data", "")
        val api_token = SharePrefManager.getInstance(activity)!!.mGetApiToken()
        val sending_url: String = BaseURL.BASEURL_B2C + "api/application/v1/check-balance"
        object : CallResAPIPOSTMethod(
            activity,
            builder,
            sending_url,
            true,
            "POST",
            api_token
        ) {
            override fun onPreExecute() {
                super.onPreExecute()
                // Shows the refresh spinner for both callers, the resume refresh as well as the
                // swipe gesture.
                swipe!!.isRefreshing = true
            }

            override fun onPostExecute(data: String) {
                super.onPostExecute(data)
                // The spinner is cleared before the isAdded check, so it stops even when the reply
                // is then discarded.
                swipe!!.isRefreshing = false
                Log.e("response", "balance response received")
                // A screen left before the reply has no activity to show it in.
                if (isAdded) mShowLoginDetail(data)
            }
        }.execute()
    }

    /**
     * Every resume with a connection starts a fresh balance request. Because that request's
     * success path calls mShowBanners, returning to the screen also creates the banner timer again
     * after onPause cancelled it.
     */
    override fun onResume() {
        super.onResume()
        if (DetectConnection.checkInternetConnection(activity)) { // if connection available
            mUpdateBalance()
        }
    }

    /**
     * Rebuilds the recharge and bill grid from categories "1" and "2" of the stored services JSON.
     * "less" is matched ignoring case, and that mode keeps at most eight tiles. Example: 11 tiles
     * are cut to 8 with "View All" shown; 8 or fewer are all kept and the link is hidden. The
     * section is hidden when no tile remains.
     */
    protected fun mShowServices(showType: String) {
        servicesItems.clear()
        val services = SharePrefManager.getInstance(
            activity
        )!!.mGetServices()
        try {
            val main_services = JSONArray(services)
            for (i in 0 until main_services.length()) {
                val jsonObject = main_services.getJSONObject(i)

                val serviceCategory = ServicesItems()
                val service_id = jsonObject.getString("id")
                serviceCategory.id = service_id
                serviceCategory.name = jsonObject.getString("title")
                serviceCategory.data = "" + jsonObject.getJSONArray("data")

                if (service_id == "1" || service_id == "2") {
                    val data = jsonObject.getJSONArray("data")
                    for (j in 0 until data.length()) {
                        val main_sub_cat_object = data.getJSONObject(j)
                        val subServiceItem = SubServiceItem()
                        subServiceItem.service_id = main_sub_cat_object.getString("service_id")
                        subServiceItem.service_name =
                            main_sub_cat_object.getString("service_name")
                        subServiceItem.service_image =
                            main_sub_cat_object.getString("service_image")
                        subServiceItem.bbps = main_sub_cat_object.getString("bbps")
                        subServiceItem.report_title =
                            main_sub_cat_object.getString("report_title")
                        subServiceItem.report_url = main_sub_cat_object.getString("report_url")
                        subServiceItem.report_is_static =
                            main_sub_cat_object.getString("report_is_static")
                        subServiceItem.servicesItems = serviceCategory

                        servicesItems.add(subServiceItem)
                        servicesCardAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            if (showType.equals("less", ignoreCase = true)) {
                val tempStoreServices: MutableList<SubServiceItem> = ArrayList()
                // Eight tiles fill two rows of the four-column grid. The list is rebuilt from a
                // copy so the adapter keeps the same list instance.
                if (servicesItems.size > 8) {
                    tv_view_all.visibility = View.VISIBLE
                    for (i in 0..7) {
                        tempStoreServices.add(servicesItems[i])
                    }
                    servicesItems.clear()
                    servicesItems.addAll(tempStoreServices)
                    servicesCardAdapter?.notifyDataSetChanged()
                } else {
                    tv_view_all.visibility = View.GONE
                }
                tv_view_all.text = "View All"
            } else {
                tv_view_all.text = "Show less"
            }
            if (servicesItems.size == 0) {
                ll_recharge_and_bill.visibility = View.GONE
            } else {
                ll_recharge_and_bill.visibility = View.VISIBLE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the stored banner array and collects each entry's image URL into a new list. The pager
     * and its indicator are shown only when at least one URL was read. If parsing fails partway,
     * visibility is left unchanged, but the adapter below is still built from the URLs read so
     * far.
     */
    private fun mShowBanners() {
        bannerImageUrls = ArrayList()
        try {
            val banners =
                JSONArray(SharePrefManager.getInstance(activity)!!.mGetBanners())
            for (i in 0 until banners.length()) {
                val banner = banners.getJSONObject(i)
                bannerImageUrls.add(banner.getString("image"))
            }
            if (bannerImageUrls.size > 0) {
                viewPager!!.visibility = View.VISIBLE
                indicator_view!!.visibility = View.VISIBLE
            } else {
                viewPager!!.visibility = View.GONE
                indicator_view!!.visibility = View.GONE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // A new adapter is created on every call, so each refresh replaces the pager contents with
        // the newly read URL list.
        viewPager!!.adapter = SlidingImageAdapter(activity, bannerImageUrls)
        NUM_PAGES_banner = bannerImageUrls.size
        val handler = Handler()
        val Update = Runnable {
        }
        // mShowBanners runs from onCreateView and after each successful refresh, so the old timer
        // is cancelled first and only one schedule stays alive. A cancelled java.util.Timer cannot
        // be scheduled again, so a new one is created; it fires after 5000 ms and then every 5000
        // ms.
        swipeTimer_banners?.cancel()
        swipeTimer_banners = Timer()
        swipeTimer_banners!!.schedule(object : TimerTask() {
            override fun run() {
                handler.post(Update)
            }
        }, 5000, 5000)
    }

    override fun onDestroy() {
        // Cancels the current timer again when the fragment is destroyed. Cancelling a Timer that
        // onPause already stopped has no further effect.
        if (swipeTimer_banners != null) {
            swipeTimer_banners!!.cancel()
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Stops the banner timer while the screen is not in the foreground. onResume does not
        // restart it directly; it comes back only through mShowBanners after a successful refresh.
        if (swipeTimer_banners != null) {
            swipeTimer_banners!!.cancel()
        }
        super.onPause()
    }

    private fun startAnimation(view: View) {
        // Create the move right animation
        val moveRight = ObjectAnimator.ofFloat(view, "translationX", 0f, 100f)
        moveRight.duration = 4000

        // Create the move left animation
        val moveLeft = ObjectAnimator.ofFloat(view, "translationX", 100f, 0f)
        moveLeft.duration = 4000

        // Create the AnimatorSet to play both animations in sequence
        val animatorSet = AnimatorSet()
        animatorSet.play(moveRight).before(moveLeft)

        // Set the interpolator for the entire AnimatorSet
        animatorSet.interpolator = null

        // Add an AnimatorListener to restart the animation when it finishes
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            private var mCanceled = false
            override fun onAnimationEnd(animation: Animator) {
                if (!mCanceled) {
                    animation.start()
                }
            }
        })

        // Start the animation
        animatorSet.start()
    }


}
