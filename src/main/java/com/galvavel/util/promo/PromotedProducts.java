/*
 * A fixed table of four products for CrossProductPromoUtil. Each entry ties string and drawable
 * resource ids to the package name that is checked for installation and opened in the market.
 */
package com.galvavel.util.promo;

import com.galvavel.androidproductpromo.R;

/**
 * The maker's other products, as the promo resources name them.
 */
public class PromotedProducts {
	public static final Product[] PRODUCTS = {
			new Product(R.string.breakerbird, R.string.breakerbird_desc, R.drawable.breaker_bird,
					"com.galvavel.breakerbird"),
			new Product(R.string.numberpenguin, R.string.numberpenguin_desc, R.drawable.number_penguin,
					"com.galvavel.numberpenguin"),
			new Product(R.string.photosafe, R.string.photosafe_desc, R.drawable.photo_safe, "com.galvavel.photosafe"),
			new Product(R.string.receipt_filer, R.string.receipt_filer_desc, R.drawable.receipt_filer,
					"com.galvavel.receiptfiler") };

	/**
	 * Immutable entry: name and description are string resource ids and icon is a drawable id, not
	 * the texts or images themselves.
	 */
	public static class Product {
		public final int name;
		public final int description;
		public final int icon;
		public final String packageName;

		public Product(int name, int description, int icon, String packageName) {
			this.name = name;
			this.description = description;
			this.icon = icon;
			this.packageName = packageName;
		}
	}
}
