package com.velnevio.mydefaultpname.banners

import android.content.Context
import android.widget.ImageView
import com.velnevio.mydefaultpname.database.Dao
import com.velnevio.mydefaultpname.database.QueryBuilder
import com.velnevio.mydefaultpname.images.ImageLoader
import com.velnevio.mydefaultpname.settings.Settings

/** A banner of the config data: the image shown at a placement. */
class Banner(val placement: String? = null, val imageURL: String? = null, val link: String? = null)

class BannerDao(context: Context) : Dao<Banner, Int>(context, "configData", Banner::class.java)

/** Finds the current event's banner for a placement; build gives what shows it in an ImageView. */
class BannerBuilder(
    private val bannerDao: BannerDao,
    private val showBanners: Boolean,
    private val imageLoader: ImageLoader,
    settings: Settings
) {
    fun build(placement: String): ((ImageView) -> Unit)? {
        if (!showBanners) return null
        val query = QueryBuilder().equalTo("placement", placement)
        val url = bannerDao.query(query).firstNotNullOfOrNull { it.imageURL } ?: return null
        return { view -> imageLoader.displayImage(view, url) }
    }
}
