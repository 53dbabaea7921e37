/*
 * Holds one news entry as text (its title, publish date and content), as parseNewsData fills it
 * from the server's JSON.
 */
package com.valdanix.more;

public class NewsUtils {

	String title;
	String publish_date;
	String news_content;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPublish_date() {
		return publish_date;
	}
	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}
	public String getNews_content() {
		return news_content;
	}
	public void setNews_content(String news_content) {
		this.news_content = news_content;
	}
}
