package com.cynero.player;

/**
 * Subscription SKUs with the marketplace each is offered in.
 */
public enum AMZNSku {
	
	// The subscription skus to be enabled in associated Amazon marketplace 
	MONTHLY_SUB("cynero.amazon.subscription.monthly", "ALL"),
	ANNUAL_SUB("cynero.amazon.subscription.annually", "ALL");

	private final String sku;
	private final String availableMarketplace;
	
	public String getSku() {
		return sku;
	}

	public String getAvailableMarketplace() {
		return availableMarketplace;
	}

	private AMZNSku(final String sku, final String availableMarketplace) {
		this.sku = sku;
		this.availableMarketplace = availableMarketplace;
	}

	// Only checks sku if marketplace is null.
	public static AMZNSku fromSku(final String sku, final String marketplace) {
		// The sku must match exactly. A null marketplace skips the marketplace check, and any
		// other value must equal "ALL" literally. For example,
		// ("cynero.amazon.subscription.monthly", "US") returns null, while the same sku with
		// null returns MONTHLY_SUB.
		if (MONTHLY_SUB.getSku().equals(sku) 
				&& (null == marketplace || MONTHLY_SUB.getAvailableMarketplace().equals(marketplace))) {
			return MONTHLY_SUB;
		}
		if (ANNUAL_SUB.getSku().equals(sku) 
				&& (null == marketplace || ANNUAL_SUB.getAvailableMarketplace().equals(marketplace))) {
			return ANNUAL_SUB;
		}
		// An unknown sku or a marketplace mismatch gives null, so callers must check for it.
		return null;
	}

}
