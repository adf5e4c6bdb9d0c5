/*
 * Names what is shared; ShareHelper puts the name into its cached picture's file name.
 */
package cn.galvetor.parent.share;

/**
 * What is shared.
 */
public enum SHARE_TYPE {
	TYPE_BABYNEWS
}
