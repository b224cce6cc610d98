package com.velnevio.mydefaultpname.config

/** An event's config, the single row of `config` whose appEventID is the event's id. */
class ConfigInfo(
    val appEventID: String? = null,
    val homeScreenVersion: Int = 1,
    val leadRetrievalMenu: String? = null,
    val leadRetrieval: String? = null,
    val navFgColor: String = "#FFFFFF",
    val navBgColor: String = "#1565C0",
    val leadProfileMenu: List<MenuItem>? = null,
    val twitterURL: String? = null,
    val facebookURL: String? = null,
    val showBanners: Boolean = true,
    val ribbonData: RibbonData = RibbonData()
)

/** An item of the lead profile's menu: type is questions, actions, edit, notes, engagement, facebook or twitter. */
class MenuItem(val type: String? = null, val title: String? = null, val iconURL: String? = null)

class RibbonData(
    val resourceRibbons: List<Ribbon> = emptyList(),
    val categoryRibbons: List<Ribbon> = emptyList(),
    val boothRibbons: List<Ribbon> = emptyList()
)

class Ribbon(val id: Int = 0, val name: String? = null, val sortOrder: Int = 0, val imageUrl: String? = null)
