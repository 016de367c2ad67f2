package com.melritia.pulltorefresh;

public final class R {
  public static final class id {
    public static final int icon = 0x7f0c0042;
    public static final int text = 0x7f0c00d0;
  }
  public static final class layout {
    public static final int header_default = 0x7f040042;
  }
  public static final class string {
    public static final int app_name = 0x7f060015;
    public static final int pull_down_to_refresh = 0x7f060019;
    public static final int pull_up_to_refresh = 0x7f06001a;
    public static final int refresh_end = 0x7f06001b;
    public static final int refresh_start = 0x7f06001c;
    public static final int release_to_refresh = 0x7f06001d;
  }
}
