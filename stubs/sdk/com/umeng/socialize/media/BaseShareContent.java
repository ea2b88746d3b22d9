// Stand-in for the Umeng social SDK's share contents base: a(String) title, e(String) text, a(UMImage) image, b(String) target url.
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {
	public String title, text, targetUrl;
	public UMImage image;

	public void a(String title) {
		this.title = title;
	}

	public void e(String text) {
		this.text = text;
	}

	public void a(UMImage image) {
		this.image = image;
	}

	public void b(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
