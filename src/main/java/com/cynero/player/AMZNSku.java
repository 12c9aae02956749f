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

	// A sku offered in "ALL" marketplaces is offered in any of them.
	private boolean isOfferedIn(final String marketplace) {
		return "ALL".equals(availableMarketplace) || availableMarketplace.equals(marketplace);
	}

	// Only checks sku if marketplace is null.
	public static AMZNSku fromSku(final String sku, final String marketplace) {
		// The sku must match exactly. A null marketplace skips the marketplace check, and any
		// other value must be one the sku is offered in. For example,
		// ("cynero.amazon.subscription.monthly", "US") returns MONTHLY_SUB, as does the same sku
		// with null.
		if (MONTHLY_SUB.getSku().equals(sku) 
				&& (null == marketplace || MONTHLY_SUB.isOfferedIn(marketplace))) {
			return MONTHLY_SUB;
		}
		if (ANNUAL_SUB.getSku().equals(sku) 
				&& (null == marketplace || ANNUAL_SUB.isOfferedIn(marketplace))) {
			return ANNUAL_SUB;
		}
		// An unknown sku or a marketplace mismatch gives null, so callers must check for it.
		return null;
	}

}
