/*
 * Holds the server's base address and the relative paths of its endpoints. Tools.getCompleteUrl
 * joins SERVER_URL and a path directly, so each path starts without a slash and the base must end
 * with one. SERVER_URL is a mutable static, so a change applies to every URL built after it.
 * Tools.connectRong also gives it to the IM as that client's server.
 */
package com.zentafen.library.utils;

/**
 * The server's address and the paths of its requests.
 */
public class Constants {
    /**
     * The one setting for the server's address; tests and the start command point it at the
     * backend they run.
     */
    public static String SERVER_URL = "http://127.0.0.1:8090/";

    /**
     * Sign-in, registration, name checks, the dictionaries and file upload. OssUploadUtils appends
     * ?name= to UPLOAD_FILE_URL.
     */
    public static final String LOGIN_URL = "user/login";
    public static final String THIRD_LOGIN_URL = "user/thirdLogin";
    public static final String REGISTER_URL = "user/register";
    public static final String CHECK_NAME_URL = "user/checkName";
    public static final String DICTIONARIES_URL = "system/dictionaries";
    public static final String UPLOAD_FILE_URL = "files/upload";

    /**
     * Profile reads and updates, blocking, reporting, contacts and password, all under user/.
     */
    public static final String FIND_USER_DETAIL_URL = "user/findUserDetail";
    public static final String UPDATE_DETAILS_INFOS_URL = "user/updateDetailsInfos";
    public static final String UPDATE_DETAILS_INFO_URL = "user/updateDetailsInfo";
    public static final String UPDATE_INTEREST_INFOS_URL = "user/updateInterestInfos";
    public static final String UPDATE_INTRODUCTION_URL = "user/updateIntroduction";
    public static final String UPDATE_ALBUMS_URL = "user/updateAlbums";
    public static final String UPDATE_BASIC_URL = "user/updateBasic";
    public static final String UPDATE_PREFERENCE_URL = "user/updatePreference";
    public static final String BLOCK_USER_URL = "user/blockUser";
    public static final String REPORT_USER_URL = "user/reportUser";
    public static final String UPDATE_CONTACTS_URL = "user/updateContacts";
    public static final String UPDATE_PASSWORD_URL = "user/updatePassword";

    /**
     * Activity sign-in and draw, gifts, calls, chat sync and rooms, each under its own prefix.
     */
    public static final String FIND_SIGN_ACTIVITY_INFO_URL = "activity/findSignActivityInfo";
    public static final String SIGN_DRAW_URL = "activity/signDraw";
    public static final String FIND_GIFTS_URL = "gift/findGifts";
    public static final String GIVE_GIFT_URL = "gift/giveGift";
    public static final String FIND_CHANNEL_INFO_URL = "call/findChannelInfo";
    public static final String BEFORE_CONNECT_URL = "call/beforeConnect";
    public static final String CALL_STATUS_REPORT_URL = "call/statusReport";
    public static final String GET_NEW_CALL_DATA_URL = "call/getNewCallData";
    public static final String SYNC_CHAT_MESSAGES_URL = "im/syncChatMessages";
    public static final String JOIN_ROOM_URL = "room/joinRoom";
    public static final String LEAVE_ROOM_URL = "room/leaveRoom";

    /**
     * Coin products and the order checks for in-app purchases and subscriptions, under pay/.
     */
    public static final String COINS_PRODUCTS_URL = "pay/coinsProducts";
    public static final String INAPP_PAY_ORDER_CHECK_URL = "pay/inappOrderCheck";
    public static final String SUB_PAY_ORDER_CHECK_URL = "pay/subOrderCheck";

    /**
     * Push token, search, cards and the contact lists, each path joined to SERVER_URL like the
     * rest.
     */
    public static final String UPDATE_PUSH_TOKEN_URL = "user/updatePushToken";
    public static final String SEARCH_PAGING_URL = "search/searchPaging";
    public static final String RECOMMEND_CARDS_URL = "card/recommendCards";
    public static final String LIKE_CHOOSE_URL = "card/likeChoose";
    public static final String SAY_HI_URL = "card/sayHi";
    public static final String NEAR_BY_STATUS_BAR_URL = "contacts/nearByStatusBar";
    public static final String FIND_MATCHES_URL = "contacts/findMatches";
    public static final String FIND_LIKED_ME_URL = "contacts/findLikedMe";
    public static final String FIND_VISITORS_URL = "contacts/findVisitors";
    public static final String FIND_BLOCKED_USERS_URL = "contacts/findBlockedUsers";
    public static final String UNBLOCK_USER_URL = "contacts/unblockUser";
    public static final String FIND_RECOMMEND_USERS_URL = "contacts/findRecommendUsers";
}
