package com.syviria.oldapp.dreambook.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Where WeChat Pay returns (WXPayEntryActivity in the app package extends it): keeps whether the
 * payment was paid in sPaySuccess, which the screen that asked reads when it comes back.
 */
public class WXPayOldEntryActivity extends WXOldEntryActivity {

    public static boolean sPaySuccess;

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sPaySuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
        }
        finish();
    }
}
