// Stand-in for the Umeng update SDK's UpdateResponse: details of an available update (never one here).
package com.umeng.update;

public class UpdateResponse {
}
