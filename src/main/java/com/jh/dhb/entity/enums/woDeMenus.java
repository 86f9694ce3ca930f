package com.jh.dhb.entity.enums;

/**
 * <p> [我的] 列表中 各个 item 定义 </p>
 */
public enum woDeMenus {

    /** [我帮上和下的用户] */
    GIVE_ME_HELPE_USER,
    /** [我帮过上和下的用户] */
    I_HELPED_USER,
    /** [我的钱包] */
    MY_WALLET,
    /** [系统通知] */
    SYS_NOTICE,
    /** [设置] */
    SETTINGS,
    /** [关于我们] */
    ABOUT_US,
    /** [签到] */
    SIGN_IN
}
