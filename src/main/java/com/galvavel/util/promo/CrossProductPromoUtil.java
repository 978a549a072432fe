/*
 * Fills a promo section with one row per product from the given table. It skips products that
 * PackageUtil finds installed and wires each row's install button to that product's market page.
 */
package com.galvavel.util.promo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavel.androidproductpromo.R;
import com.galvavel.util.PackageUtil;

public class CrossProductPromoUtil {
	/**
	 * Adds a row for each product that is not installed, its install button opening the product's
	 * market page. Returns whether any row was added.
	 */
	public static boolean promoteAllProducts(final Activity activity, LinearLayout promoSection,
			PromotedProducts.Product[] products) {
		boolean added = false;
		for (final PromotedProducts.Product product : products) {
			// Installed products get no row, so if all are installed nothing is added and the
			// result stays false.
			if (PackageUtil.isPackageInstalled(activity, product.packageName)) {
				continue;
			}
			// attachToRoot false keeps the parent's layout parameters and leaves the single attach
			// to addView below.
			View row = LayoutInflater.from(activity).inflate(R.layout.product_vertical_overview, promoSection, false);
			((ImageView) row.findViewById(R.id.product_icon)).setImageResource(product.icon);
			((TextView) row.findViewById(R.id.product_title)).setText(product.name);
			((TextView) row.findViewById(R.id.product_description)).setText(product.description);
			// Each listener holds its own final product, so each button opens the market page of
			// its own row.
			row.findViewById(R.id.product_install).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(PackageUtil.getMarketUri(product.packageName))));
				}
			});
			promoSection.addView(row);
			added = true;
		}
		return added;
	}
}
