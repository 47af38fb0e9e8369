package net.calmedor.vo;

/**
 * A reply inside an album comment's replytolist. Nothing reads or fills a reply yet.
 */
public class Albumcomments {

}
