// Stand-in for the Naver PLUG SDK's MootResponses: the API response types the bridge reads.
package com.naver.plug.moot.api.response;

public class MootResponses {

    public static class MootBoards {
    }

    public static class MootBoardPostResponse {
    }

    public static class MootMediaResponse {

        public static class Data {
            public PostVideo postVideo;
        }

        public static class PostVideo {
            public VideoContent content;
        }

        public static class VideoContent {
            public String videoId;
            public String imageUrl;
        }

    }

}
