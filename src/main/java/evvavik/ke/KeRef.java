package evvavik.ke;

import com.evvavik.dev.R;

/** KE measuring type (preference "ke_type"). */
public class KeRef {
    public static int SelectMode;
    public static final int[] itemResid = {R.drawable.ke_mode_0, R.drawable.ke_mode_1};
}
