package alrinia.mobileToken;

public final class BuildConfig {
	public final static Boolean DEBUG = false;

	public final static Integer PORT = 443;
}
