/*
 * Builds the account screen as three titled sections in one grouped list: the login or logout row,
 * history, favorites and downloads with two preference switches, and two web links with a rewarded
 * video row. Values read through PrefsUtil in onViewCreated set what is first shown. Click
 * handlers write back to the same keys. onResume reads the login keys again so that a login
 * finished in LoginActivity shows up on return. The rewarded video listener is registered before
 * the list is built and reports a finished reward through the application object.
 */
package com.lanridor.kboxth.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import com.lanridor.kboxth.MyApplication
import com.lanridor.kboxth.R
import com.lanridor.kboxth.activity.DownItemActivity
import com.lanridor.kboxth.activity.FavActivity
import com.lanridor.kboxth.activity.HistoryActivity
import com.lanridor.kboxth.activity.LoginActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView

import app.video.util.PrefsUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class AccountFragment : Fragment() {
    private val dialogTheme = R.style.Theme_Docta
    /**
     * The getter reads activity again on each access, so it follows the fragment's current host
     * and is null while the fragment is detached; it serves as the context for every PrefsUtil
     * call and Intent here.
     */
    private val lifecycleActivity get() = activity
    /**
     * Kept as a field so that onResume can change the account row's text; it stays null until
     * onViewCreated has run, which onResume checks.
     */
    var accountItem: QMUICommonListItemView? = null
    /**
     * email and userCode mirror the "emailcode" and "usercode" prefs; the account row counts as
     * logged in only when both are non-empty.
     */
    var email=""
    var userCode=""
    /**
     * Called from every onViewCreated, so each new view installs a fresh listener; only the
     * rewarded callback does anything, and all the others are empty.
     */
    private fun registerRewardedVideoListener() {
        val application = requireActivity().application
        IronSource.setRewardedVideoListener(object : RewardedVideoListener {
            override fun onRewardedVideoAdOpened() {}
            override fun onRewardedVideoAdClosed() {}
            override fun onRewardedVideoAvailabilityChanged(canShowAds: Boolean) {}
            override fun onRewardedVideoAdStarted() {}
            override fun onRewardedVideoAdEnded() {}
            override fun onRewardedVideoAdRewarded(placement: Placement?) {
                // Hand the reward over to the application
                // The reward is recorded as state 1 on the application object, which outlives this
                // fragment; it is taken at registration, so a callback after detaching still lands.
                (application as MyApplication).state=1
            }

            override fun onRewardedVideoAdShowFailed(ironSourceError: IronSourceError?) {}
            override fun onRewardedVideoAdClicked(placement: Placement?) {}

        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val notices: String = PrefsUtil.getString("noticespp", "open",lifecycleActivity)
        email = PrefsUtil.getString("emailcode", "",lifecycleActivity)
        userCode = PrefsUtil.getString("usercode", "",lifecycleActivity)
        registerRewardedVideoListener()
        // 20 dp converted to pixels for the screen density, used as the left icon width in all
        // three sections.
        val padding = QMUIDisplayHelper.dp2px(requireContext(), 20)
        //个人信息
        val accountItem1 = requireView().findViewById<QMUIGroupListView>(R.id.qgrouplist)
            .createItemView(getString(R.string.account))
        accountItem1.setAccessoryType(0)

        accountItem1.text =  if(userCode.isNotEmpty()&&email.isNotEmpty()) {
            email
        } else {
            getString(R.string.account)
        }

        accountItem = accountItem1
            val accountSectionBuilder =
                QMUIGroupListView.newSection(lifecycleActivity)
            accountSectionBuilder.setTitle(getString(R.string.account1))
            accountSectionBuilder.setLeftIconSize(padding, -2)
            // A logged-in tap opens a confirmation dialog with a logout action and a cancel
            // action; otherwise the tap goes straight to LoginActivity.
            accountSectionBuilder.addItemView(accountItem1) {
                if (email.isNotEmpty()&&userCode.isNotEmpty()) {
                    val builder = QMUIDialog.MessageDialogBuilder(getContext())
                    builder.setTitle(getString(R.string.xitong))
                    builder.setMessage(getString(R.string.zhtip))
                    // Logout clears both prefs and resets the label but clears only the userCode
                    // field; an empty userCode is enough to fail every logged-in check in this
                    // class.
                    builder.addAction(getString(R.string.clzh)) { dialog: QMUIDialog, index: Int ->
                        dialog.dismiss()
                        PrefsUtil.putString("emailcode", "",lifecycleActivity)
                        PrefsUtil.putString("usercode", "",lifecycleActivity)
                        accountItem1.text = getString(R.string.account)
                        userCode=""
                    }
                    builder.addAction(getString(R.string.qx)) { dialog: QMUIDialog, index: Int -> dialog.dismiss() }
                    builder.create(dialogTheme).show()
                } else {
                    startActivity(Intent(lifecycleActivity, LoginActivity::class.java))
                }
            }
            // Sections appear in the order addTo is called, so the account section comes first,
            // then the habit section, then the other section.
            accountSectionBuilder.addTo(requireView().findViewById(R.id.qgrouplist))

        //播放记录
        val item1 = requireView().findViewById<QMUIGroupListView>(R.id.qgrouplist)
            .createItemView(getString(R.string.record))
        item1.setAccessoryType(0)
        val item2 = requireView().findViewById<QMUIGroupListView>(R.id.qgrouplist)
            .createItemView(getString(R.string.fav))
        item2.setAccessoryType(0)
        val item3 = requireView().findViewById<QMUIGroupListView>(R.id.qgrouplist)
            .createItemView(getString(R.string.nora))
        item3.setAccessoryType(0)
        val item4 = requireView().findViewById<QMUIGroupListView>(R.id.qgrouplist)
            .createItemView(getString(R.string.notice))
        item4.setDisableSwitchSelf(true)
        item4.setAccessoryType(2)
        item4.switch.setButtonDrawable(resources.getDrawable(R.drawable.bind_weibo_selector, null))
        // The default is "kai", so a key that was never written starts the switch checked; any
        // other stored value, such as "guan", leaves it unchecked.
        val ppset = PrefsUtil.getString("noticespp", "kai",lifecycleActivity)
        item4.switch.isChecked = ppset == "kai"

        val item9 = requireView().findViewById<QMUIGroupListView>(R.id.qgrouplist)
            .createItemView(getString(R.string.danmukg))
        item9.setDisableSwitchSelf(true)
        item9.setAccessoryType(2)
        item9.switch.setButtonDrawable(resources.getDrawable(R.drawable.bind_weibo_selector, null))
        // Same rule for the danmu switch: it is checked when the key is missing or holds "kai".
        val item9set = PrefsUtil.getString("danmuswitch", "kai",lifecycleActivity)
        item9.switch.isChecked = item9set == "kai"

            val habitSectionBuilder =
                QMUIGroupListView.newSection(lifecycleActivity)
            habitSectionBuilder.setTitle(getString(R.string.gr))
            habitSectionBuilder.setLeftIconSize(padding, -2)
            // History and favorites test userCode alone, so an empty user code sends the user to
            // LoginActivity even when an email is stored.
            val itemClickListener = View.OnClickListener {
                if (userCode.isEmpty()) {
                    startActivity(Intent(lifecycleActivity, LoginActivity::class.java))
                } else {
                    startActivity(
                        Intent(
                            lifecycleActivity,
                            HistoryActivity::class.java
                        )
                    )
                }
            }
            val itemClickListener2 = View.OnClickListener {
                if (userCode.isEmpty()) {
                    startActivity(Intent(lifecycleActivity, LoginActivity::class.java))
                } else {
                    startActivity(Intent(lifecycleActivity, FavActivity::class.java))
                }
            }
            // Downloads open with no login check.
            val itemClickListener3 = View.OnClickListener {
                startActivity(Intent(lifecycleActivity, DownItemActivity::class.java))
            }
            // The switches don't toggle themselves, so flip and persist them on item click
            val itemClickListener4 = View.OnClickListener {
                // The new checked state decides which value is written, so after each click the
                // stored pref matches the visible switch.
                item4.switch.isChecked = !item4.switch.isChecked
                if (item4.switch.isChecked) {
                    PrefsUtil.putString("noticespp", "kai",lifecycleActivity)
                } else {
                    PrefsUtil.putString("noticespp", "guan",lifecycleActivity)
                }
            }

            val itemClickListener5 = View.OnClickListener {
                item9.switch.isChecked = !item9.switch.isChecked
                if (item9.switch.isChecked) {
                    PrefsUtil.putString("danmuswitch", "kai",lifecycleActivity)
                } else {
                    PrefsUtil.putString("danmuswitch", "guan",lifecycleActivity)
                }
            }

            // The order of the addItemView calls fixes the row order: record, favorites,
            // downloads, then the two switches.
            habitSectionBuilder.addItemView(item1, itemClickListener)
            habitSectionBuilder.addItemView(item2, itemClickListener2)
            habitSectionBuilder.addItemView(item3, itemClickListener3)
            habitSectionBuilder.addItemView(item4, itemClickListener4)
            habitSectionBuilder.addItemView(item9, itemClickListener5)
            habitSectionBuilder.addTo(requireView().findViewById(R.id.qgrouplist))

            //其他信息
        val item5 = requireView().findViewById<QMUIGroupListView>(R.id.qgrouplist)
            .createItemView(getString(R.string.pri))
        item5.setAccessoryType(0)
        val item7 = requireView().findViewById<QMUIGroupListView>(R.id.qgrouplist)
            .createItemView(getString(R.string.yaoqing))
        item7.setAccessoryType(0)
        val item8 = requireView().findViewById<QMUIGroupListView>(R.id.qgrouplist)
            .createItemView(getString(R.string.gg))
        item8.setAccessoryType(0)

            val otherSectionBuilder =
                QMUIGroupListView.newSection(lifecycleActivity)
            otherSectionBuilder.setTitle(getString(R.string.qt))
            otherSectionBuilder.setLeftIconSize(padding, -2)
            // Opens a fixed web page through a generic VIEW intent; the empty catch means a device
            // with no app to handle it, which throws ActivityNotFoundException, simply does
            // nothing.
            val itemClickListener8 = View.OnClickListener {
                val intent = Intent("android.intent.action.VIEW")
                val content_url =
                    Uri.parse("http://www.videoapp.example/pri.html")
                intent.data = content_url
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }
            val itemClickListener7 = View.OnClickListener {
                val intent = Intent("android.intent.action.VIEW")
                val content_url =
                    Uri.parse("http://www.videoapp.example/lxwm.html")
                intent.data = content_url
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }
            // Shows a video only when IronSource reports one ready, otherwise a short toast; the
            // reward itself arrives later through the listener registered in
            // registerRewardedVideoListener.
            val itemClickListener6 = View.OnClickListener {
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo("DefaultRewardedVideo")
                } else {
                    Toast.makeText(lifecycleActivity, getString(R.string.wgg), Toast.LENGTH_SHORT)
                        .show()
                }
            }

            otherSectionBuilder.addItemView(item5, itemClickListener8)
            otherSectionBuilder.addItemView(item7, itemClickListener7)
            otherSectionBuilder.addItemView(item8, itemClickListener6)
            otherSectionBuilder.addTo(requireView().findViewById(R.id.qgrouplist))



    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if(accountItem != null) {
            val textacc=accountItem!!.text
            if(!textacc.contains("@")) {
                email = PrefsUtil.getString("emailcode", "",lifecycleActivity)
                userCode = PrefsUtil.getString("usercode", "",lifecycleActivity)
                if (userCode.isNotEmpty() && email.isNotEmpty()) {
                    accountItem!!.text = email
                }
            }
        }

    }

}
