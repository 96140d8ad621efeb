/*
 * Declares view callbacks that show a shake-egg icon from a SwingEggModel or hide it, on top of
 * BaseIView.
 */
package com.syviria.bookhome.activity.IActivity;

import com.syviria.bookhome.networkinterface.response.SwingEggModel;
import com.syviria.common.base.BaseIView;

public interface IViewBookCity extends BaseIView {

    /**
     * 切换出摇一摇的图片
     */
    void swingEggShow(SwingEggModel swingEggModel);

    /**
     * 隐藏摇一摇
     */
    void swingEggDismiss();
}
