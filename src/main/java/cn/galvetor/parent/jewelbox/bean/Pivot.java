/*
 * Holds a pair of ids, uid and audio_id, as public long fields.
 */
package cn.galvetor.parent.jewelbox.bean;

public class Pivot {
	public long uid;
	public long audio_id;
}
