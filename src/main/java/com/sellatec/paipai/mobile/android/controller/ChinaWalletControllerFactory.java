/*
 * Lazily creates one shared ChinaWalletController on the first getInstance call, gives it an empty
 * HashMap model and a new ChinaWalletView, and returns that same instance on later calls.
 */
package com.sellatec.paipai.mobile.android.controller;

import com.sellatec.paipai.mobile.android.view.ChinaWalletView;

import java.util.HashMap;

public class ChinaWalletControllerFactory 
{
	private static AbstractChinaWalletController controller = null;
	
	private ChinaWalletControllerFactory() 
	{
		
	}
	
	public static AbstractChinaWalletController getInstance() 
	{
		if (null == controller) 
		{
			controller = new ChinaWalletController();
			controller.setModel(new HashMap<>());
			controller.setView(new ChinaWalletView());
		}
		return controller;
	}
}
