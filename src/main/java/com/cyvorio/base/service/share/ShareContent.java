package com.cyvorio.base.service.share;

import java.io.Serializable;

/**
 * What is shared: the texts, the image and the links of one share.
 */
public class ShareContent implements Serializable {

    public String site;
    public String siteUrl;
    public String imageUrl;
    public String text;
    public String title;
    public String extraText;
    public String titleUrl;
    public String url;

    public ShareContent() {
    }
}
