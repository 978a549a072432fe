/*
 * Fills the given layout with cross-product promotions for the fixed PromotedProducts list and
 * returns the library's success flag.
 */
package com.galvavel.videosafe;

import android.app.Activity;
import android.widget.LinearLayout;

import com.galvavel.util.promo.CrossProductPromoUtil;
import com.galvavel.util.promo.PromotedProducts;

public class PromoUtil {
	public static boolean addPromo(Activity activity, LinearLayout promoSection) {
		return CrossProductPromoUtil.promoteAllProducts(activity, promoSection, PromotedProducts.PRODUCTS);
	}
}
