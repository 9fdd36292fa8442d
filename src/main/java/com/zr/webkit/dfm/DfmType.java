package com.zr.webkit.dfm;

public enum DfmType {
    /**
     * 文件管理
     */
    dfmFileMgr,
    /**
     * 项目基本配置信息
     */
    dfmConfig,
    /**
     * 定位获取城市
     */
    dfmLocation,
    /**
     * 电话
     */
    dfmCall,
    /**
     * 数据库
     */
    dfmLocalStorage,
    /**
     * 视频播放
     */
    dfmVideo,
    /**
     * 扫描
     */
    dfmScanner,
    /**
     * 用户信息
     */
    dfmUser,
    dfmCert,
}
