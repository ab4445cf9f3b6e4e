/*
 * Shared string constants for the recognition HTTP protocol: header names, query parameter names
 * and their allowed values, and the element names and status values found in responses. Several
 * response names reuse the same literal under different constants. Such a name only has meaning
 * together with the element that contains it.
 */
package jp.belsalor.common.client;

/**
 * <pre>
 * ●●●Http定数インタフェース●●●
 *
 * Httpの共通定数インタフェースです。
 * </pre>
 *
 */
public interface HttpConstants {

	/*
	 * HTTPヘッダ情報
	 */

	/**
	 * HTTPヘッダのパラメータ定数インタフェース
	 *
	 */
	public static interface HeaderParameter {

		/**
		 * Header names that the recognizers set on outgoing requests; HTTP matches header names
		 * without regard to case.
		 */
		interface Name {

			String CONTENT_TYPE = "Content-Type";

			String ACCEPT = "Accept";

		}

	}

	/**
	 * <pre>
	 * クエリパラメータ情報
	 *
	 * クエリパラメータの情報を管理します。
	 * </pre>
	 *
	 */
	public interface QueryParameter {

		/**
		 * クエリパラメータ情報
		 *
		 */
		public interface Name {

			/**　APIキー指定 */
			String API_KEY = "api-key";

			/** APIフォーマット指定 */
			String API_FORMAT = "api-format";

			/** APIコールバック関数指定 */
			String API_CALLBACK = "api-callback";

			/** 画像URL指定 */
			String IMAGE_URL = "image-url";

			/** 画像トリミング指定(x) */
			String IMAGE_TRIM_X = "image-trim-x";

			/** 画像トリミング指定(y) */
			String IMAGE_TRIM_Y = "image-trim-y";

			/** 画像トリミング指定(width) */
			String IMAGE_TRIM_WIDTH = "image-trim-width";

			/** 画像トリミング指定(height) */
			String IMAGE_TRIM_HEIGHT = "image-trim-height";

			/** 画像回転指定 */
			String IMAGE_ROTATION = "image-rotation";

			/** 文字の色指定 */
			String LETTER_COLOR = "letter-color";

			/** 文字の並び指定 */
			String LETTER_DIRECTION = "letter-direction";

			/** 文字の分割指定 */
			String LETTER_SEGMENTATION = "letter-segmentation";

			/** 辞書指定 */
			String DICTIONARY = "dictionary";

			/** 文字種別指定 */
			String CHARACTERS = "characters";

			/** 単語種別指定 */
			String WORDS = "words";

			/** 解析度指定 */
			String ANALYSIS = "analysis";

			/** ジョブ指定 */
			String JOB_ID = "job-id";

			/** 最大取得件数 */
			String MAX_RESULT = "max-result";

		}

		/**
		 * <pre>
		 * クエリパラメータ設定値
		 *
		 * クエリパラメータに指定可能な設定値を管理します。
		 * </pre>
		 *
		 */
		public interface Value {

			/** APIフォーマット指定にXML形式を指定する場合の設定値 */
			String API_FORMAT_XML = "xml";
			/** APIフォーマット指定にJSON形式を指定する場合の設定値 */
			String API_FORMAT_JSON = "json";
			/** APIフォーマット指定にJSONP形式を指定する場合の設定値 */
			String API_FORMAT_JSONP = "jsonp";
			/** APIフォーマット指定のデフォルト値 */
			String API_FORMAT_DEFAULT = API_FORMAT_XML;

			/** APIコールバック指定のデフォルト値 */
			String API_CALLBACK_DEFAULT = "callback";

			/** 文字の色指定として白色を指定する場合の設定値 */
			String LETTER_COLOR_WHITE = "white";
			/** 文字の色指定として黒色を指定する場合の設定値 */
			String LETTER_COLOR_BLACK = "black";
			/** 文字の色指定として色が不明な場合の設定値 */
			String LETTER_COLOR_UNKNOWN = "unknown";
			/** 文字の色指定のデフォルト値 */
			String LETTER_COLOR_DEFAULT = LETTER_COLOR_UNKNOWN;

			/** 文字の並び指定として並びが不明な場合の設定値 */
			String LETTER_DIRECTION_UNKNOWN = "unknown";
			/** 文字の並び指定として左から右へ並ぶ場合の設定値 */
			String LETTER_DIRECTION_LEFT_TO_RIGHT = "left-to-right";
			/** 文字の並び指定として上から下へ並ぶ場合の設定値 */
			String LETTER_DIRECTION_TOP_TO_BOTTOM = "top-to-bottom";
			/** 文字の並び指定のデフォルト値 */
			String LETTER_DIRECTION_DEFAULT = LETTER_DIRECTION_UNKNOWN;

			/** 文字の分割指定で分割する場合の設定値 */
			String LETTER_SEGMENTATION_TRUE = "true";
			/** 文字の分割指定で分割しない場合の設定値 */
			String LETTER_SEGMENTATION_FALSE = "false";
			/** 文字の分割指定のデフォルト値 */
			String LETTER_SEGMENTATION_DEFAULT = LETTER_SEGMENTATION_TRUE;

			/** 単語種別指定のデフォルト値 */
			String WORDS_DEFAULT = "default";

			/** 解析度指定で解析度を通常に指定する場合の設定値 */
			String ANALYSIS_NORMAL = "normal";
			/** 解析度指定で解析度を詳細に指定する場合の設定値 */
			String ANALYSIS_DEEP = "deep";
			/** 解析度のデフォルト値 */
			String ANALYSIS_DEFAULT = ANALYSIS_NORMAL;

			/** 最大取得件数のデフォルト値 */
			String MAX_RESULT_DEFAULT = "5";
			/** 最大取得件数に指定可能な最大値 */
			String MAX_RESULT_LIMIT = "1000";
		}
	}

	/**
	 * <pre>
	 * クエリレスポンス情報
	 *
	 * クエリレスポンスに記述される情報を標準化します。
	 * </pre>
	 *
	 */
	public interface Response {

		/**
		 * クエリレスポンス情報名称
		 *
		 */
		public interface Name {
			// レスポンス
			String RESPONSE = "response";

			// JOB
			String JOB = "job";
			/**
			 * Plural container of job entries, as opposed to JOB for a single job.
			 */
			String JOBS = "jobs";
			/**
			 * Same literal as SEGMENT_ID, and different from the query parameter JOB_ID, which is
			 * job-id.
			 */
			String JOB_ID = "id";
			/**
			 * Its values are the JOB_STATUS strings in Response.Value: queue, process, success or
			 * failure.
			 */
			String JOB_STATUS = "status";
			String JOB_RESULT_URL = "result-url";
			String JOB_QUEUE_TIME = "queue-time";
			String JOB_PROCESS_START_TIME = "process-start-time";
			String JOB_PROCESS_END_TIME = "process-end-time";

			// 行レイアウト
			String LINE_LAYOUT_LINES = "lines";
			/**
			 * The literal count is shared by LINE_LAYOUT_COUNT, WORDS_COUNT, SEGMENT_GRAPH_COUNT,
			 * POLYGON_COUNT and SHAPE_COUNT.
			 */
			String LINE_LAYOUT_COUNT = "count";
			String LINE_LAYOUT_LINE = "line";
			String LINE_LAYOUT_FORGROUND_COLOR = "foreground-color";
			String LINE_LAYOUT_BACKGROUND_COLOR = "background-color";
			/**
			 * Red, green and blue components that sit under the foreground and background colour
			 * elements.
			 */
			String LINE_LAYOUT_COLOR_RGB_RED = "r";
			String LINE_LAYOUT_COLOR_RGB_GREEN = "g";
			String LINE_LAYOUT_COLOR_RGB_BLUE = "b";

			// レスポンスメッセージ
			String MESSAGES = "messages";
			/**
			 * The line recognizer treats a non-empty messages list as a failed call, whatever the
			 * status code.
			 */
			String MESSAGE = "message";

			// 単語
			String WORDS = "words";
			String WORDS_COUNT = "count";
			String WORD = "word";
			/**
			 * shape is also the literal of SEGMENT_SHAPE and SHAPE.
			 */
			String WORD_SHAPE = "shape";
			/**
			 * text and score here share their literals with CANDIDATE_TEXT and CANDIDATE_SCORE.
			 */
			String WORD_TEXT = "text";
			String WORD_SCORE = "score";
			String WORD_CATEGORY = "category";

			// セグメント
			String SEGMENT = "segment";
			String SEGMENT_ID = "id";
			String SEGMENT_SHAPE = "shape";
			/**
			 * Singular element, followed by its plural container. segment-graphs also matches the
			 * path segment the line recognizer resolves for its endpoint.
			 */
			String SEGMENT_GRAPH = "segment-graph";
			String SEGMENT_GRAPHS = "segment-graphs";
			String SEGMENT_GRAPH_COUNT = "count";

			// リンク
			String LINK = "link";
			String LINK_FROM = "from";
			String LINK_TO = "to";

			// 候補
			String CANDIDATE = "candidate";
			String CANDIDATE_TEXT = "text";
			String CANDIDATE_SCORE = "score";

			// 座標
			String POINT = "point";
			String POINT_X = "x";
			String POINT_Y = "y";

			// ポリゴン
			String POLYGON = "polygon";
			String POLYGON_COUNT = "count";

			// 形状
			String SHAPE = "shape";
			String SHAPE_COUNT = "count";

			// イメージ
			String IMAGE = "image";
			/**
			 * content-type here is a response element name, distinct from the Content-Type header
			 * constant.
			 */
			String IMAGE_CONTENT_TYPE = "content-type";
			String IMAGE_WIDTH = "width";
			String IMAGE_HEIGHT = "height";
			/**
			 * The image URL is named url in responses, while the query parameter for an image URL
			 * is image-url.
			 */
			String IMAGE_URL = "url";
		}

		/**
		 * クエリレスポンス情報の設定値
		 *
		 */
		public interface Value {

			// ジョブのステータス（待機）
			String JOB_STATUS_QUEUE = "queue";
			// ジョブのステータス（処理中）
			String JOB_STATUS_PROCESS = "process";
			// ジョブのステータス（成功）
			String JOB_STATUS_SUCCESS = "success";
			// ジョブのステータス（失敗）
			String JOB_STATUS_FAILURE = "failure";
		}
	}
}
