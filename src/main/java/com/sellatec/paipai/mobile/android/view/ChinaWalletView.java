package com.sellatec.paipai.mobile.android.view;

import cn.com.infohold.common.mvc.InfoholdView;

/**
 * 说明：Activity与Controller之间约定的视图
 */
public class ChinaWalletView extends InfoholdView {

}
