package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront;

import J0.a_2;

import K0.i_2;
import K0.j_2;

import java.util.Locale;

final class DefaultLocaleSupplier extends j_2 implements a_2 {
    public static final DefaultLocaleSupplier INSTANCE = new DefaultLocaleSupplier();

    public DefaultLocaleSupplier() {
        super(0);
    }

    @Override
    public final Locale invoke() {
        Locale locale = Locale.getDefault();
        i_2.e("getDefault(...)", locale);
        return locale;
    }
}
