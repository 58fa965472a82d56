// Stand-in for the Baijiayun player SDK's section bean (not served by any registry).
package com.baijiahulian.player.bean;

public class SectionItem {
}
