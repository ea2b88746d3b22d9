// Stand-in for the Umeng update SDK's update response (obfuscated o).
package com.umeng.update;

public class o {
}
