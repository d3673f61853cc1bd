/*
 * Builds a combined country resolver from two resolvers, one based on country and one based on
 * language.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront;

import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.CombiningCountryResolver;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.CountryResolver;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.FromCountryResolver;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.FromLanguageResolver;

import kotlin.collections.CollectionsKt;

public final class CountryResolverInjector {
    public static final CountryResolverInjector INSTANCE = new CountryResolverInjector();

    public final CountryResolver countryResolver() {
        // listOf keeps the array order, so the combiner receives FromCountryResolver first and
        // FromLanguageResolver second; swapping the elements changes that order. Each call creates
        // all three objects anew.
        return new CombiningCountryResolver(CollectionsKt.listOf(new CountryResolver[]{new FromCountryResolver(), new FromLanguageResolver()}));
    }

    private CountryResolverInjector() {
    }
}
