/*
 * Keeps the signed-in user, the agreement flag, the last search keyword, the chosen city and the
 * chosen address as delegated persisted properties, and handles login, logout and banner clicks.
 * Login saves the user and fetches the full profile. Then it runs the caller's action and posts
 * LoginEvent(true). Logout clears the cart and shared state before posting LoginEvent(false).
 * Address changes reach registered listeners through one forwarding listener handed to the address
 * cache delegate.
 */
package com.aldania.app.android.manager

import android.content.Context
import com.lzy.okgo.OkGo
import com.aldania.app.android.App
import com.aldania.app.android.activity.main.BrowserActivity
import com.aldania.app.android.activity.my.LoginActivity
import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.entity.AppConfigInfo
import com.aldania.app.android.entity.BannerDto
import com.aldania.app.android.entity.CityInfo
import com.aldania.app.android.entity.LoginEvent
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.UserInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.ACacheIn
import com.aldania.app.android.util.SPUtil
import com.aldania.app.common.net.CommonLibManager
import org.greenrobot.eventbus.EventBus

object UserManager {
    private var userInfo: UserInfo by ACacheIn("user_info", UserInfo(), null)
    var isPopuAgreement: Boolean by SPUtil("is_popu_agreement", false)
    var lastSearchKeyword: String by SPUtil("last_search_keyword", "")
    var chooseCity by ACacheIn("choose_city_new", CityInfo(), null)
    @JvmName("popuAgreementOf") fun isPopuAgreement() = isPopuAgreement
    @JvmName("popuAgreementSet") fun setPopuAgreement(agree: Boolean) { isPopuAgreement = agree }
    @JvmName("lastSearchKeywordOf") fun getLastSearchKeyword() = lastSearchKeyword
    @JvmName("chooseCityOf") fun setChooseCity(info: CityInfo) { chooseCity = info }
    val chooseAddess: AddressDto @JvmName("chooseAddessOf") get() = chooseAddress

    fun getChooseAddess() = chooseAddress
    fun putAddress(info: AddressDto) { chooseAddress = info }

    // Forwards changes of the cached address to every registered listener
    private val addressChangeListener by lazy {
        object : OnDataChangeListener<AddressDto> {
            override fun onDataChange(data: AddressDto) {
                for (listener in addressListeners) listener.onDataChange(data)
            }
        }
    }
    /**
     * Passing addressChangeListener here forces its lazy creation when UserManager initialises.
     */
    private var chooseAddress by ACacheIn("choose_address_new", AddressDto(), addressChangeListener)
    private val addressListeners = mutableListOf<OnDataChangeListener<AddressDto>>()
    fun addAddressChangedListener(listener: OnDataChangeListener<AddressDto>) {
        // A listener that is already registered is ignored, so each listener is called once per
        // forwarded change.
        if (addressListeners.contains(listener)) return
        addressListeners.add(listener)
    }
    fun removeAddressChangedListener(listener: OnDataChangeListener<AddressDto>) {
        addressListeners.remove(listener)
    }

    @JvmStatic
    fun isLogin(): Boolean {
        val token = userToken()
        return !token.isNullOrEmpty()
    }

    @JvmStatic
    fun toLogin(context: Context?, action: (() -> Unit)? = null): Boolean {
        return if (!isLogin()) {
            val startContext = context ?: App.getContext()
            LoginActivity.start(startContext, action)
            true
        } else {
            action?.invoke()
            false
        }
    }

    @JvmStatic
    fun userToken(): String? {
        val token = userInfo.userToken
        // A null or empty token is returned unchanged, so isLogin stays false. A token abc becomes
        // "Bearer abc".
        return if (token.isNullOrEmpty()) token else String.format("Bearer %s", token)
    }

    fun loginSuccess(tag: Any, user: UserInfo, action: () -> Unit) {
        saveAndGet(tag, user) {
            action.invoke()
            EventBus.getDefault().post(LoginEvent(true))
        }
        // This runs right after the request is queued, not after the profile arrives.
        ShopCartManager.getInstance().init()
    }

    fun saveAndGet(tag: Any, user: UserInfo, action: (() -> Unit)? = null) {
        // The user is saved before the request, so the new token is stored while the profile is
        // fetched. On error the action still runs with this first-saved user.
        save(user)
        // The tag ties the request to the caller for OkGo's tag-based cancellation.
        OkGo.get<LzyResponse<UserInfo>>("http://203.0.113.1:8585/user/app/getUser").tag(tag).execute(object : SimpleHttpCallback<LzyResponse<UserInfo>>(false) {
            override fun onCallSuccess(response: LzyResponse<UserInfo>) {
                user.updateDetail(response.data)
                save(user)
                if (action != null) action.invoke()
            }

            override fun onCallError(error: String?) {
                super.onCallError(error)
                if (action != null) action.invoke()
            }
        })
    }

    @JvmStatic
    fun save(user: UserInfo) {
        userInfo = user
    }

    fun userInfo() = userInfo

    @JvmStatic
    fun logout(action: () -> Unit) = realLogout(action)
    /**
     * The user is reset to an empty UserInfo before the action and the event, so isLogin() already
     * reports false to both.
     */
    private fun realLogout(action: () -> Unit) {
        ShopCartManager.getInstance().clean()
        CommonLibManager.getInstance().onDestroy()
        userInfo = UserInfo()
        action.invoke()
        EventBus.getDefault().post(LoginEvent(false))
    }

    private var config = AppConfigInfo.defaultInfo()
    fun setAppConfig(info: AppConfigInfo) {
        config = info
    }

    fun isShowRecommend() = true
    val isShowRecommend: Boolean @JvmName("showRecommend") get() = isShowRecommend()
    /**
     * Customer service is shown only when the value is exactly 1. Until setAppConfig runs,
     * AppConfigInfo.defaultInfo() decides.
     */
    fun isShowCustomerService() = config.getCustomerServiceShow() == 1

    fun bannerClick(data: BannerDto?, context: Context) {
        val banner = data ?: return
        // Type 2 passes link to the product detail screen. Every other type opens link in the
        // browser with the banner title.
        if (banner.type == 2) {
            ProductDetailActivity.start(context, banner.link)
        } else {
            BrowserActivity.start(context, banner.link, banner.title)
        }
    }
}

/**
 * Lets any Context call toLogin directly, passing itself so the application-context fallback is
 * not used.
 */
fun Context.toLogin(action: (() -> Unit)? = null) = UserManager.toLogin(this, action)
