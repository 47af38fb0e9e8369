package net.calmedor.vo;

/**
 * A reply inside a video comment's replytolist. Nothing reads or fills a reply yet.
 */
public class Videocomments {

}
