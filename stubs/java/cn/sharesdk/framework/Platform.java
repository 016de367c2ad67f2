// Stand-in for ShareSDK's Platform: a share target; the app only uses it as a parameter type.
package cn.sharesdk.framework;

public class Platform {
}
