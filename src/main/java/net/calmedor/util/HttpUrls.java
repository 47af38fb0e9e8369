/*
 * Holds the server endpoints the app calls, as string constants. Every endpoint except
 * InformationInfoContextSERVER is RemoteSERVER followed by a path starting with '/', and
 * RemoteSERVER itself is RemoteSERVERROOT plus the service folder, so editing the root moves all
 * of them at once. InformationInfoContextSERVER is written out in full on a separate host and ends
 * with the query key conSultid= with no value after it.
 */
package net.calmedor.util;

/**
 * The constants fall into groups: lists and details for albums, pictures, videos, news and the
 * Trip* content; user login, registration, verification, password and profile; fetching and adding
 * comments; purchase records and several payment verification calls; points queries; favorites;
 * version upgrade and feedback; the Slot* calls; sign-in; flowers; and the Weibo* account calls.
 * Names do not always match the path: UserStartLoginSERVER points at /autoLogin while
 * UserAutoLoginSERVER points at /loginUser, and UserRegisterSERVER alone ends in .action.
 */
public class HttpUrls {

	/**
	 * Must end with '/', since RemoteSERVER appends the service folder with no separator; without
	 * it the host part and the folder name would run together. Every RemoteSERVER-based constant
	 * follows this value, but InformationInfoContextSERVER does not and keeps its own host.
	 */
	public static final String RemoteSERVERROOT = "http://service.example/";// 服务器地址根目录

	/**
	 * Has no trailing '/', because each endpoint path already begins with one; adding a slash here
	 * would double it in every URL. All these fields are static final Strings built from literals
	 * by concatenation, which makes them compile-time constants: code that uses them gets the text
	 * inlined when compiled, so a change here only reaches classes that are recompiled.
	 */
	public static final String RemoteSERVER = RemoteSERVERROOT + "AppService";// 服务逻辑根目录

	// 获取主页图片
	public static final String HomePicSERVER = RemoteSERVER + "/homepic";

	// 获取图生图首页图片信息
	public static final String PhotoSetSERVER = RemoteSERVER + "/picalbum";

	// 获取图集信息
	public static final String PhotoSetInfoSERVER = RemoteSERVER + "/picalbuminfo";

	// 获取视频首页图片信息
	public static final String VideoSetSERVER = RemoteSERVER + "/videolist";

	// 获取视频信息
	public static final String VideoSetInfoSERVER = RemoteSERVER + "/videoinfo";

	// 获取图生图集所包含图片信息
	public static final String PicturesSERVER = RemoteSERVER + "/albumpictures";

	// 铃声请求地址
	public static final String RingSERVER = RemoteSERVER + "/ringinfo";

	// 自动登录地址
	public static final String UserStartLoginSERVER = RemoteSERVER + "/autoLogin";

	// 登录用户地址
	public static final String UserAutoLoginSERVER = RemoteSERVER + "/loginUser";

	// 验证码服务地址
	public static final String UserVerificationSERVER = RemoteSERVER + "/verification";

	// 用户注册地址
	public static final String UserRegisterSERVER = RemoteSERVER + "/addUserinfo.action";

	// 登录验证地址
	public static final String UserLoginSERVER = RemoteSERVER + "/landedUser";

	// 绑定邮箱地址
	public static final String UserBindingEmailSERVER = RemoteSERVER + "/bindingemail";

	// 视频播放次数统计
	public static final String VideoPlayeCountSERVER = RemoteSERVER + "/updateVideocount";

	// 图集分享服务地址
	public static final String ShareSERVER = RemoteSERVER + "/sharecontext";

	// 分享成功服务地址
	public static final String SharesuccessSERVER = RemoteSERVER + "/sharesuccess";

	// 验证昵称是否存在
	public static final String UserCheckNickNameSERVER = RemoteSERVER + "/verificationname";

	// 验证邮箱是否存在
	public static final String UserCheckEmailSERVER = RemoteSERVER + "/verificationemail";

	// 获取找回密码验证码
	public static final String UserGetPasswordSERVER = RemoteSERVER + "/retrieve";

	// 修改密码提交服务器
	public static final String UserUpdatePasswdSERVER = RemoteSERVER + "/updateCode";

	// 用户信息修改提交服务器
	public static final String UserInfoUpdateSERVER = RemoteSERVER + "/updateUser";

	// 信息列表
	public static final String InformationSERVER = RemoteSERVER + "/newsinfo";

	// 信息内容
	public static final String InformationInfoSERVER = RemoteSERVER + "/newinfocontext";

	// 信息内容页面
	public static final String InformationInfoContextSERVER = "http://panel.example/AppConsole/ShowContent?conSultid=";

	// 信息内容评论
	public static final String InformationInfoCommentsSERVER = RemoteSERVER + "/newsreply";

	// 获取360内容请求
	public static final String TripSERVER = RemoteSERVER + "/tripinfo";

	// 获取360列表内容请求
	public static final String TripInfoSERVER = RemoteSERVER + "/tripinfocontext";

	// 获取360内容评论
	public static final String TripInfoCommentsSERVER = RemoteSERVER + "/tripreply";

	// 获取图生图评论
	public static final String PhotoSetInfoCommentsSERVER = RemoteSERVER + "/picalbumComments";

	// 获取视频图生图评论
	public static final String VideoSetInfoCommentsSERVER = RemoteSERVER + "/videoComments";

	// 新闻评论添加
	public static final String InformationAddCommentsSERVER = RemoteSERVER + "/addnewsreply";

	// 周边评论添加
	public static final String TripInfoAddCommentsSERVER = RemoteSERVER + "/addtripreply";

	// 寻花添加评论
	public static final String PhotoAddCommentsSERVER = RemoteSERVER + "/addpicalbumComments";

	// 视频添加评论
	public static final String VideoAddCommentsSERVER = RemoteSERVER + "/addvideoComments";

	// 系统消息推送
	public static final String PushSERVER = RemoteSERVER + "/syspush";

	// journal服务
	public static final String JournalSERVER = RemoteSERVER + "/journal";

	// 铃声下载数量
	public static final String RingDownLoadCount = RemoteSERVER + "/ringdown";
	// 铃声播放数量
	public static final String RingListenCount = RemoteSERVER + "/ringcount";

	// 图片购买记录
	public static final String PhotoBuySERVER = RemoteSERVER + "/bugAlbum";
	// 视频购买记录
	public static final String VideoBuySERVER = RemoteSERVER + "/bugVideo";
	// 铃声购买记录
	public static final String RingBuySERVER = RemoteSERVER + "/bugRing";

	// 购买道具服务
	public static final String BuyIntegrationSERVER = RemoteSERVER + "/buyprops";

	// 购买服务端调用服务(支付宝支付验证服务)
	public static final String SendBuyIntegrationForAlipaySERVER = RemoteSERVER + "/buyAndroidVerific";

	// 购买服务端调用服务（即移动支付）
	public static final String SendBuyIntegrationForMmbillingPaySERVER = RemoteSERVER + "/buyMmbilling";

	// 购买服务端调用服务(即神州付支付)
	public static final String SendBuyIntegrationForShenzhouPaySERVER = RemoteSERVER + "/shenzhoupay";

	// 购买服务端调用服务(Yeepay支付)
	public static final String SendBuyIntegrationForYeepaySERVER = RemoteSERVER + "/buyYeepay";

	// 购买付费调用的积分查询服务
	public static final String IntegrationCheckSERVER = RemoteSERVER + "/myintegral";

	// 购买积分支付的检查方法
	public static final String IntegrationBuyCheckSERVER = RemoteSERVER + "/selpayment";

	// 积分记录查询服务
	public static final String IntegrationRecordSERVER = RemoteSERVER + "/integraldetailed";

	// 购买花后的积分查询
	public static final String IntegrationBuyRecordSERVER = RemoteSERVER + "/buyintegraldetailed";

	// 收藏夹服务
	public static final String CollectionSERVER = RemoteSERVER + "/favorite";
	// 收藏视频服务地址
	public static final String CollectionVideoSERVER = RemoteSERVER + "/videofavorite";
	// 收藏夹图片服务
	public static final String CollectionPhotoSERVER = RemoteSERVER + "/picturesFavorite";
	// 收藏夹添加服务
	public static final String CollectionAddSERVER = RemoteSERVER + "/addandcancelfavorite";

	// 版本升级服务
	public static final String VorsionUpSERVER = RemoteSERVER + "/vorsionup";

	// 意见反馈服务
	public static final String FeedbackSERVER = RemoteSERVER + "/addlarfeedback";

	// 击中大奖集列表服务
	public static final String SlotSERVER = RemoteSERVER + "/slotainfo";

	// 大奖排行榜服务
	public static final String SlotRankListSERVER = RemoteSERVER + "/slotarank";

	// 大奖投注服务
	public static final String SlotWinSERVER = RemoteSERVER + "/slotmacde";

	// 大奖记录服务
	public static final String SlotWinnNewsSERVER = RemoteSERVER + "/winningNews";

	// 取得用户签到信息的服务
	public static final String SignInfoSRVER = RemoteSERVER + "/signuser";

	// 寻花送花服务
	public static final String FlowerSERVER = RemoteSERVER + "/flowerinfo";

	// 送花后人气排行榜服务
	public static final String FlowerRankSERVER = RemoteSERVER + "/flowerrank";

	// 购花服务
	public static final String FlowerBuySERVER = RemoteSERVER + "/buyflower";

	// 图片送花排行服务
	public static final String FlowerPhotoRankSERVER = RemoteSERVER + "/floweralbumrank";

	// 视频送花排行服务
	public static final String FlowerVideoRankSERVER = RemoteSERVER + "/flowervideorank";

	// 签到更新服务地址
	public static final String SignSRVER = RemoteSERVER + "/signsubmit";

	// 用户微博登陆服务
	public static final String WeiboLoginSERVER = RemoteSERVER + "/landedUserinfoWeiBo";

	// 用户微博注册服务
	public static final String WeiboRegisterSERVER = RemoteSERVER + "/addUserinfoWeiBo";

	// 用户微博注册账号验证服务
	public static final String WeibRegisterWeiBoSERVER = RemoteSERVER + "/registerWeiBo";

	// 微博用户签到
	public static final String WeiboSignSRVER = RemoteSERVER + "/signweibo";

	// 取得微博TOKEN
	public static final String WeiboTokenSERVER = RemoteSERVER + "/weibotoken";
}
