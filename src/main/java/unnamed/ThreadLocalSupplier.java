/*
 * Gives each thread its own lazily made value chosen by kind: 0 a StringBuilder prefilled with
 * "Picasso-", 1 a Random, any other a US-locale GMT date format.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public final class ThreadLocalSupplier extends ThreadLocal {

    public final int kind;

    public ThreadLocalSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object initialValue() {
        switch (this.kind) {
            case 0:
                return new StringBuilder("Picasso-");
            case 1:
                return new Random();
            default:
                DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                // Non-lenient parsing rejects out-of-range fields instead of rolling them over.
                format.setLenient(false);
                format.setTimeZone(Constants.GMT);
                return format;
        }
    }
}
