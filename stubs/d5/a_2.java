// Plain stand-in for a shrunk analytics library (d5.*, not served): the builder MainActivity calls,
// whose a(context, key) starts the analytics; here it only logs the settings.
package d5;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static class a_3 {
        private boolean c;
        private boolean b;
        private boolean d;
        private int e;
        private d_2 f;

        public a_3 c(boolean value) {
            c = value;
            return this;
        }

        public a_3 b(boolean value) {
            b = value;
            return this;
        }

        public a_3 d(boolean value) {
            d = value;
            return this;
        }

        public a_3 e(int value) {
            e = value;
            return this;
        }

        public a_3 f(d_2 value) {
            f = value;
            return this;
        }

        public void a(Context context, String apiKey) {
            Log.i("d5", "analytics started c=" + c + " b=" + b + " d=" + d + " e=" + e + " f=" + f);
        }
    }
}
