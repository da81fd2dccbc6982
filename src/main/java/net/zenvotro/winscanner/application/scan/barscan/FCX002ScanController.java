/*
 * Defines a view controller that adds nothing to FCNormalViewController; its onCreate only
 * forwards to the superclass with the same arguments.
 */
package net.zenvotro.winscanner.application.scan.barscan;

import android.app.Activity;
import android.os.Bundle;

import net.zenvotro.component.common.tabspec.FCNormalViewController;

public class FCX002ScanController extends FCNormalViewController {
	
	@Override
	public void onCreate(Activity activity, final Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
	}	
}
