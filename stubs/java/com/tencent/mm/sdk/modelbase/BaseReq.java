// Stand-in for the old WeChat SDK (com.tencent.mm.sdk) request base class.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
