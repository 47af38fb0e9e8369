/*
 * Holds the emoticon images in a fixed order and builds a matching name array when the class
 * loads, so index i of both arrays describes the same emoticon. FaceAdapter and TextUtil find an
 * image by scanning faceNames for a name and reading faceIds at the same index, so the two arrays
 * must keep the same length and order.
 */
package net.dortetra.util;

import net.calmedor.activity.R;

/*
 * 微博表情：表情名(写在[ ]之间)与对应的图片
 */
public class Face {
	// 表情图片
	public static int[] faceIds = {
			R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4, R.drawable.face5, R.drawable.face6,
			R.drawable.face7, R.drawable.face8, R.drawable.face9, R.drawable.face10, R.drawable.face11, R.drawable.face12,
			R.drawable.face13, R.drawable.face14, R.drawable.face15, R.drawable.face16, R.drawable.face17, R.drawable.face18,
			R.drawable.face19, R.drawable.face20, R.drawable.face21, R.drawable.face22, R.drawable.face23, R.drawable.face24,
			R.drawable.face25, R.drawable.face26, R.drawable.face27, R.drawable.face28, R.drawable.face29, R.drawable.face30,
			R.drawable.face31, R.drawable.face32, R.drawable.face33, R.drawable.face34, R.drawable.face35, R.drawable.face36,
			R.drawable.face37, R.drawable.face38, R.drawable.face39, R.drawable.face40, R.drawable.face41, R.drawable.face42,
			R.drawable.face43, R.drawable.face44, R.drawable.face45, R.drawable.face46, R.drawable.face47, R.drawable.face48,
			R.drawable.face49, R.drawable.face50, R.drawable.face51, R.drawable.face52, R.drawable.face53, R.drawable.face54,
			R.drawable.face55, R.drawable.face56, R.drawable.face57, R.drawable.face58, R.drawable.face59, R.drawable.face60,
			R.drawable.face61, R.drawable.face62, R.drawable.face63, R.drawable.face64, R.drawable.face65, R.drawable.face66,
			R.drawable.face67, R.drawable.face68, R.drawable.face69, R.drawable.face70, R.drawable.face71, R.drawable.face72,
			R.drawable.face73, R.drawable.face74, R.drawable.face75, R.drawable.face76, R.drawable.face77, R.drawable.face78,
			R.drawable.face79, R.drawable.face80, R.drawable.face81, R.drawable.face82, R.drawable.face83, R.drawable.face84,
			R.drawable.face85, R.drawable.face86, R.drawable.face87, R.drawable.face88, R.drawable.face89, R.drawable.face90,
			R.drawable.face91, R.drawable.face92, R.drawable.face93, R.drawable.face94, R.drawable.face95, R.drawable.face96,
			R.drawable.face97, R.drawable.face98, R.drawable.face99, R.drawable.face100, R.drawable.face101, R.drawable.face102,
			R.drawable.face103, R.drawable.face104, R.drawable.face105, R.drawable.face106, R.drawable.face107, R.drawable.face108,
			R.drawable.face109, R.drawable.face110, R.drawable.face111, R.drawable.face112, R.drawable.face113, R.drawable.face114,
			R.drawable.face115, R.drawable.face116, R.drawable.face117, R.drawable.face118, R.drawable.face119, R.drawable.face120,
			R.drawable.face121, R.drawable.face122, R.drawable.face123, R.drawable.face124, R.drawable.face125, R.drawable.face126,
			R.drawable.face127, R.drawable.face128, R.drawable.face129, R.drawable.face130, R.drawable.face131, R.drawable.face132,
			R.drawable.face133, R.drawable.face134, R.drawable.face135, R.drawable.face136, R.drawable.face137, R.drawable.face138,
			R.drawable.face139, R.drawable.face140, R.drawable.face141, R.drawable.face142, R.drawable.face143, R.drawable.face144,
			R.drawable.face145, R.drawable.face146, R.drawable.face147, R.drawable.face148, R.drawable.face149, R.drawable.face150,
			R.drawable.face151, R.drawable.face152, R.drawable.face153, R.drawable.face154, R.drawable.face155, R.drawable.face156,
			R.drawable.face157, R.drawable.face158, R.drawable.face159, R.drawable.face160, R.drawable.face161, R.drawable.face162,
			R.drawable.face163, R.drawable.face164, R.drawable.face165, R.drawable.face166, R.drawable.face167, R.drawable.face168,
			R.drawable.face169, R.drawable.face170, R.drawable.face171, R.drawable.face172, R.drawable.face173, R.drawable.face174,
			R.drawable.face175, R.drawable.face176, R.drawable.face177, R.drawable.face178, R.drawable.face179, R.drawable.face180,
			R.drawable.face181, R.drawable.face182, R.drawable.face183, R.drawable.face184, R.drawable.face185, R.drawable.face186,
			R.drawable.face187, R.drawable.face188, R.drawable.face189, R.drawable.face190, R.drawable.face191, R.drawable.face192,
			R.drawable.face193, R.drawable.face194, R.drawable.face195, R.drawable.face196, R.drawable.face197, R.drawable.face198,
			R.drawable.face199, R.drawable.face200, R.drawable.face201, R.drawable.face202, R.drawable.face203, R.drawable.face204,
			R.drawable.face205, R.drawable.face206, R.drawable.face207, R.drawable.face208, R.drawable.face209, R.drawable.face210,
			R.drawable.face211, R.drawable.face212, R.drawable.face213, R.drawable.face214, R.drawable.face215, R.drawable.face216,
			R.drawable.face217, R.drawable.face218, R.drawable.face219, R.drawable.face220, R.drawable.face221, R.drawable.face222,
			R.drawable.face223, R.drawable.face224, R.drawable.face225, R.drawable.face226, R.drawable.face227, R.drawable.face228,
			R.drawable.face229, R.drawable.face230, R.drawable.face231, R.drawable.face232, R.drawable.face233, R.drawable.face234,
			R.drawable.face235, R.drawable.face236, R.drawable.face237, R.drawable.face238, R.drawable.face239, R.drawable.face240,
			R.drawable.face241, R.drawable.face242, R.drawable.face243, R.drawable.face244, R.drawable.face245, R.drawable.face246,
			R.drawable.face247, R.drawable.face248, R.drawable.face249, R.drawable.face250, R.drawable.face251, R.drawable.face252,
			R.drawable.face253, R.drawable.face254, R.drawable.face255, R.drawable.face256, R.drawable.face257, R.drawable.face258,
			R.drawable.face259, R.drawable.face260, R.drawable.face261, R.drawable.face262, R.drawable.face263, R.drawable.face264,
			R.drawable.face265, R.drawable.face266, R.drawable.face267, R.drawable.face268, R.drawable.face269, R.drawable.face270,
			R.drawable.face271, R.drawable.face272, R.drawable.face273, R.drawable.face274, R.drawable.face275, R.drawable.face276,
			R.drawable.face277, R.drawable.face278, R.drawable.face279, R.drawable.face280, R.drawable.face281, R.drawable.face282,
			R.drawable.face283, R.drawable.face284, R.drawable.face285, R.drawable.face286, R.drawable.face287, R.drawable.face288,
			R.drawable.face289, R.drawable.face290, R.drawable.face291
	};

	// 表情名，与faceIds一一对应，即图片自己的名字face1..face291
	public static String[] faceNames = new String[faceIds.length];

	static {
		// faceNames was already sized from faceIds by its initializer, which runs before this
		// block, so the loop covers every image; adding an image to faceIds adds its name here as
		// well.
		for (int i = 0; i < faceNames.length; i++) {
			// Names count from 1: index 0 gets "face1", and the last of the 291 entries, index
			// 290, gets "face291".
			faceNames[i] = "face" + (i + 1);
		}
	}
}
