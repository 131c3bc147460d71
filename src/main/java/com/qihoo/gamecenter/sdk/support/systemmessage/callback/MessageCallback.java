package com.qihoo.gamecenter.sdk.support.systemmessage.callback;

/**
 * 系统消息 Request 回调接口
 */
public interface MessageCallback {

    /**
     * 系统消息 Request 回调方法
     * 
     * @param resultCode 结果码
     * @param resultMsg  结果信息
     * @param data       返回数据
     */
    public void onResult(int resultCode, String resultMsg, Object data);
}
