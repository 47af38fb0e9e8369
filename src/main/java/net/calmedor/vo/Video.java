package net.calmedor.vo;

/**
 * One row of the video list or of the video collection list. The detail of a video is Videoinfo.
 */
public class Video {
	private int videoid;
	private String videoname;
	private String videopic;
	private int videotime;//秒
	private boolean isHot = false,isNew = false;
	
	public int getVideoid() {
		return videoid;
	}
	public void setVideoid(int videoid) {
		this.videoid = videoid;
	}
	public String getVideoname() {
		return videoname;
	}
	public void setVideoname(String videoname) {
		this.videoname = videoname;
	}
	public String getVideopic() {
		return videopic;
	}
	public void setVideopic(String videopic) {
		this.videopic = videopic;
	}
	public int getVideotime() {
		return videotime;
	}
	public void setVideotime(int videotime) {
		this.videotime = videotime;
	}
	public boolean isHot() {
		return isHot;
	}
	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	
}
