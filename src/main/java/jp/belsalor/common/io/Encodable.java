/*
 * Turns JSON answers from a recognition service into JAXB-annotated value objects, and turns those
 * objects into the RecognitionResult and Shape views the rest of the program reads. Each public
 * to...Response(String) method parses the text into a JSONObject, puts the answer's own messages
 * into a list first, then parses the payload. When a status or time value can't be read, a message
 * is appended instead of an exception being thrown, and the finished list becomes the response's
 * message array. Segment graphs take a second step: toSegmentGraphs turns the flat segment and
 * link lists into linked DefaultSegment objects through SegmentBuilder. The value classes keep
 * their data in final fields, apart from the polygon's lazily cached bounds.
 */
package jp.belsalor.common.io;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jp.belsalor.common.DefaultRectangle;
import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.SceneryRecognitionJob;
import jp.belsalor.common.Shape;
import jp.belsalor.common.io.adapter.DateFormatAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static converters and nested types and keeps no mutable state of its own, so its
 * public methods can be called in any order.
 */
public class Encodable
{
	/**
	 * {@link EncodablePolygon}を
	 * {@link Shape.Polygon}に無警告でキャストするユーティリティです。
	 */
	private static Shape.Polygon toPolygon(final EncodablePolygon aFrom)
	{
		// Needs no cast: EncodablePolygon implements Shape.Polygon, so this is a widening
		// reference conversion and the very same object is handed back.
		return aFrom;
	}

	/**
	 * {@link EncodableSegmentGraph.EncodableCandidate}[]を
	 * {@link RecognitionResult.SegmentGraph.Segment.Candidate}[]に
	 * 警告なしでキャストするユーティリティです。
	 */
	private static RecognitionResult.SegmentGraph.Segment.Candidate[] toCandidates(
		final EncodableSegmentGraph.EncodableCandidate[] aFrom
		)
	{
		// Java arrays are covariant, so the EncodableCandidate array is returned as a Candidate
		// array without copying; storing any other Candidate type into it later would throw
		// ArrayStoreException.
		return aFrom;
	}

	/**
	 * Passes a null wrapper through as null; otherwise every contained graph is converted, and a
	 * graph entry that was null in the JSON has already become an empty graph, so it yields a
	 * graph with no first or last segments.
	 */
	public static RecognitionResult.SegmentGraph[] toSegmentGraphs(
		final EncodableSegmentGraphsWithCount aSource
		)
	{
		if(aSource == null)
			return null;
		else
			return toSegmentGraphs(aSource.getSegmentGraphs());
	}

	/**
	 * Returns the wrapper's EncodableLineLayout array itself, seen as a LineLayout array through
	 * array covariance; a null wrapper gives null.
	 */
	public static RecognitionResult.LineLayout[] toLineLayouts(
		final EncodableLineLayouts aSource
		)
	{
		if(aSource == null)
			return null;
		else
			return aSource.getLineLayouts();
	}

	/**
	 * 各{@link EncodableSegmentGraph}を
	 * {@link RecognitionResult.SegmentGraph}に変換します。
	 *
	 * @param aSource 変換の対象です。
	 * @return 変換後のSegmentGraphです。
	 */
	private static RecognitionResult.SegmentGraph[] toSegmentGraphs(
		final EncodableSegmentGraph[] aSource
		)
	{
		RecognitionResult.SegmentGraph[] tSegmentGraphs;
		int i;

		// Fills the result from the last index down to 0, so each graph keeps its source position
		// and an empty source gives an empty array; aSource must not be null because its length is
		// read first.
		i = aSource.length;
		tSegmentGraphs = new RecognitionResult.SegmentGraph[i];
		while(--i >= 0)
			tSegmentGraphs[i] =
				toSegmentGraph(aSource[i]);
		return tSegmentGraphs;
	}

	/**
	 * {@link #toSegmentGraph(EncodableSegmentGraph)}から呼び出されるクラスです。
	 *
	 * {@link EncodableSegmentGraph.EncodableSegment}に対して前後のセグメントを
	 * 復元し、キャッシュします。
	 * {@link #build()}は副作用としてキャッシュを書き込みます。
	 * 構築済みの{@link RecognitionResult.SegmentGraph.Segment}が存在しない
	 * 場合は前後のリンクを辿って{@link #build()}し、
	 * 構築済みのSegmentが存在する場合は即座に返却します。
	 */
	private static class SegmentBuilder
	{
		/**
		 * The parsed segment this builder turns into a linked Segment; its shape and candidates
		 * are read once, in stage 0 of build.
		 */
		private final EncodableSegmentGraph.EncodableSegment mSource;
		/**
		 * Neighbour builders in the order toSegmentGraph met the links; a link listed twice
		 * appears twice, and this order becomes the order of the Segment arrays built from them.
		 */
		private final List<SegmentBuilder> mNextSegments;
		private final List<SegmentBuilder> mPreviousSegments;

		/**
		 * Cache of the built segment, null until build stage 0 creates it. It is set before any
		 * neighbour is visited, so a neighbour that links back finds it and stops at once, which
		 * keeps two-way links and cycles from looping.
		 */
		public RecognitionResult.SegmentGraph.Segment mResult;

		public SegmentBuilder(
			final EncodableSegmentGraph.EncodableSegment aSource
			)
		{
			this.mSource = aSource;

			this.mNextSegments = new ArrayList<SegmentBuilder>();
			this.mPreviousSegments = new ArrayList<SegmentBuilder>();
		}

		/**
		 * True for a segment with no incoming link; toSegmentGraph starts builds from these and
		 * lists them as the graph's first segments.
		 */
		public boolean isFirstSegment()
		{
			if(this.mPreviousSegments.size() == 0)
				return true;
			else
				return false;
		}

		/**
		 * True for a segment with no outgoing link; a segment with no links at all is both first
		 * and last.
		 */
		public boolean isLastSegment()
		{
			if(this.mNextSegments.size() == 0)
				return true;
			else
				return false;
		}

		/**
		 * Called from toSegmentGraph together with addPrevious on the other builder, so every link
		 * is recorded on both of its ends.
		 */
		public void addNext(SegmentBuilder aNext)
		{
			this.mNextSegments.add(aNext);
		}

		public void addPrevious(SegmentBuilder aPrevious)
		{
			this.mPreviousSegments.add(aPrevious);
		}

		public EncodableSegmentGraph.EncodableSegment getSource()
		{
			return this.mSource;
		}

		public List<SegmentBuilder> getNextSegments()
		{
			return this.mNextSegments;
		}

		public List<SegmentBuilder> getPreviousSegments()
		{
			return this.mPreviousSegments;
		}

		/**
		 * 再帰呼出の代わりにスタックを用いてリンクを辿り、
		 * 前後のセグメントを含めて構築します。
		 *
		 * 段階0はキャッシュの確認と生成、段階1は次のセグメントの設定、
		 * 段階2と3は前のセグメントの設定です。
		 */
		public RecognitionResult.SegmentGraph.Segment build()
		{
			// Carries each finished segment from a popped context up to its parent: right after a
			// child is popped it holds the child's segment, which the parent's stage 1 or 3 stores
			// into the slot it left open.
			RecognitionResult.SegmentGraph.Segment tReturn = null;
			LinkedList<Context> tStack;
			Context tContext;
			Context tRootContext;

			// A LinkedList used as a stack: push and peek both work on its head, so the top is
			// always the most recently pushed context.
			tStack = new LinkedList<Context>();
			tRootContext = new Context(this);
			tStack.push(tRootContext);

			do
			{
				// Peeks rather than pops: a context stays on the stack across several stages and
				// is popped only when its last neighbour slot is filled or its segment was already
				// cached.
				tContext = tStack.peek();

				switch(tContext.mStage)
				{
					case 0:
						{
							RecognitionResult.SegmentGraph.Segment tResult =
								tContext.mBuilder.mResult;

							// Already built, earlier in this walk or by an earlier build call: the
							// cached segment is handed back and its neighbours are skipped, since
							// whoever built it fills or has filled their slots.
							if(tResult != null)
							{
								tReturn = tResult;
								tStack.pop();
								break;
							}

							// The arrays are sized now and handed to DefaultSegment while still
							// empty; the later stages fill them in place through tContext, which
							// holds the same array objects.
							tContext.mNextSegments =
								new RecognitionResult.SegmentGraph.Segment[
									tContext.mBuilder.getNextSegments()
									.size()
								];
							tContext.mPreviousSegments =
								new RecognitionResult.SegmentGraph.Segment[
									tContext.mBuilder.getPreviousSegments()
									.size()
								];

							// Stored into the cache before any neighbour context is pushed; this
							// order is what lets a back-link end in stage 0.
							tContext.mBuilder.mResult =
								new DefaultSegment(
									toPolygon(tContext.mBuilder.getSource()
										.getShape()),
									tContext.mNextSegments,
									tContext.mPreviousSegments,
									toCandidates(tContext.mBuilder
										.getSource()
										.getCandidates())
								);

							// Neighbours are visited from the last index down to 0. Example with
							// two next builders: index 1 is pushed here, stage 1 stores its result
							// in slot 1 and pushes index 0, then stores slot 0 and, with the index
							// at -1, moves on to stage 2.
							tContext.mNextIndex =
								tContext.mBuilder.getNextSegments().size();
							tContext.mNextIndex--;

							if(tContext.mNextIndex >= 0)
							{
								tStack.push(new Context(
									tContext.mBuilder.getNextSegments()
									.get(tContext.mNextIndex)
								));

								tContext.mStage = 1;
								break;
							}
							else
							{
								// No next segments: the same context resumes at stage 2 on the
								// next loop turn, without being popped; the break keeps control
								// from falling into case 1.
								tReturn = tContext.mBuilder.mResult;
								tContext.mStage = 2;
								break;
							}
						}

					case 1:
						// tReturn is the segment of the child context just popped, that is, of
						// next builder number mNextIndex.
						tContext.mNextSegments[tContext.mNextIndex] =
							tReturn;
						tContext.mNextIndex--;

						if(tContext.mNextIndex >= 0)
						{
							tStack.push(new Context(
								tContext.mBuilder.getNextSegments()
								.get(tContext.mNextIndex)
							));

							tContext.mStage = 1;
							break;
						}
						else
						{
							tReturn = tContext.mBuilder.mResult;
							tContext.mStage = 2;
							break;
						}

					case 2:
						// Previous segments are handled like next ones, from the last index down:
						// stage 2 starts the walk and stage 3 stores each returned segment.
						tContext.mPreviousIndex =
							tContext.mBuilder.getPreviousSegments().size();
						tContext.mPreviousIndex--;

						if(tContext.mPreviousIndex >= 0)
						{
							tStack.push(new Context(
								tContext.mBuilder.getPreviousSegments()
								.get(tContext.mPreviousIndex)
							));

							tContext.mStage = 3;
							break;
						}
						else
						{
							// Nothing left to fill, so this context leaves the stack and reports
							// its own segment upward through tReturn.
							tReturn = tContext.mBuilder.mResult;
							tStack.pop();
							break;
						}

					case 3:
						// Receives the popped child's segment for previous slot mPreviousIndex.
						tContext.mPreviousSegments[tContext.mPreviousIndex] =
							tReturn;
						tContext.mPreviousIndex--;

						if(tContext.mPreviousIndex >= 0)
						{
							tStack.push(new Context(
								tContext.mBuilder.getPreviousSegments()
								.get(tContext.mPreviousIndex)
							));

							tContext.mStage = 3;
							break;
						}
						else
						{
							tReturn = tContext.mBuilder.mResult;
							tStack.pop();
							break;
						}
				}
			}
			while(tStack.size() > 0);

			// Contexts are only pushed above the root, so the root is popped last and this is
			// always the segment of the builder build was called on, whether newly built or taken
			// from the cache.
			return tReturn;
		}

		/**
		 * One frame of build's walk: the builder being built, the two neighbour arrays it is
		 * filling, the next slot to fill in each, and the stage to resume at.
		 */
		public static class Context
		{
			public SegmentBuilder mBuilder;

			public RecognitionResult.SegmentGraph.Segment[] mNextSegments;
			public RecognitionResult.SegmentGraph.Segment[] mPreviousSegments;
			public int mNextIndex;
			public int mPreviousIndex;
			/**
			 * Stage 0 to 3 as used in build; every new context starts at 0.
			 */
			public int mStage;

			public Context(SegmentBuilder aBuilder)
			{
				this.mStage = 0;
				this.mBuilder = aBuilder;
			}
		}

		/**
		 * Prints only the source segment, which shows shape and candidates but no neighbours, so
		 * printing a builder cannot run around a cycle.
		 */
		@Override
		public String toString()
		{
			StringBuilder tBuilder;

			tBuilder = new StringBuilder();

			tBuilder.append("B(");
			tBuilder.append(this.mSource);
			tBuilder.append(")");

			return tBuilder.toString();
		}
	}

	/**
	 * {@link EncodableSegmentGraph}から{@link RecognitionResult.SegmentGraph}を
	 * 復元します。
	 *
	 * 処理の概要は下記の通りです。
	 * 1. {@link EncodableSegmentGraph.EncodableSegment}に対して
	 *    {@link SegmentBuilder}を用意します。
	 * 2. 前後の{@link EncodableSegmentGraph.EncodableSegment}の情報を補完します。
	 * 3. 始点・終点となり得るセグメントからリンクを辿ってセグメントを
	 *    生成します。
	 */
	private static RecognitionResult.SegmentGraph toSegmentGraph(
		final EncodableSegmentGraph aFrom
		)
	{
		// セグメント
		EncodableSegmentGraph.EncodableSegment[] tSegments = aFrom.getSegments();
		// セグメント構築用データ構造
		Map<EncodableSegmentGraph.EncodableSegment, SegmentBuilder> tBuilders;
		// 最終結果
		DefaultSegmentGraph tSegmentGraph;
		RecognitionResult.SegmentGraph.Segment tSegment;
		SegmentBuilder tBuilder;
		// 最終処理用
		int tIndex;
		List<RecognitionResult.SegmentGraph.Segment> tFirstSegments;
		List<RecognitionResult.SegmentGraph.Segment> tLastSegments;
		int tSize;

		// Keyed by identity, so two segment objects with equal contents still get separate
		// builders, and link endpoints must be the very objects found in the segment array.
		tBuilders = new IdentityHashMap<EncodableSegmentGraph.EncodableSegment, SegmentBuilder>();

		for(EncodableSegmentGraph.EncodableSegment tSourceSegment :
			tSegments)
			tBuilders.put(tSourceSegment, new SegmentBuilder(tSourceSegment));

		// 構造間リンクの作成
		for(EncodableSegmentGraph.EncodableLink tLink :
			aFrom.getLinks())
		{
			SegmentBuilder tPrevious;
			SegmentBuilder tNext;

			// Each link endpoint must be one of this graph's segments; a link parsed with an
			// unknown id carries a null endpoint, get then returns null, and the add call throws
			// NullPointerException.
			tPrevious = tBuilders.get(tLink.getFrom());
			tNext = tBuilders.get(tLink.getTo());
			tPrevious.addNext(tNext);
			tNext.addPrevious(tPrevious);
		}

		// 始点・終点セグメントの導出とセグメントの構築
		tSize = tSegments.length;
		// The segment count is an upper bound for both lists, so neither grows while being filled.
		tFirstSegments = new ArrayList<RecognitionResult.SegmentGraph.Segment>(tSize);
		tLastSegments = new ArrayList<RecognitionResult.SegmentGraph.Segment>(tSize);

		// Visits segments in array order, so the first and last arrays keep the order of the
		// parsed segment list. Each build also builds every segment reachable by links in either
		// direction, so later builds on those segments are cache hits.
		for(tIndex = 0; tIndex < tSize; tIndex++)
		{
			tBuilder = tBuilders.get(tSegments[tIndex]);

			if(tBuilder.isFirstSegment())
			{
				tSegment = tBuilder.build();
				tFirstSegments.add(tSegment);
			}

			if(tBuilder.isLastSegment())
			{
				// A segment that is also first was built just above; this second call returns the
				// cached object, so an unlinked segment appears in both arrays as the same
				// Segment.
				tSegment = tBuilder.build();
				tLastSegments.add(tSegment);
			}
		}

		tSegmentGraph = new DefaultSegmentGraph(
			tFirstSegments.toArray(
				new RecognitionResult.SegmentGraph.Segment[
					tFirstSegments.size()]
			),
			tLastSegments.toArray(
				new RecognitionResult.SegmentGraph.Segment[
					tLastSegments.size()]
			)
		);

		return tSegmentGraph;
	}

	/**
	 * 文字結果とメッセージセットを取得するトップレベル関数です。
	 */
	public static EncodableSegmentGraphsWithMessagesResponse toEncodableSegmentGraphsWithMessagesResponse(
		final String aSource
		)
		throws IOException, JSONException
	{
		JSONObject tTree;
		List<String> tMessages;
		EncodableSegmentGraphsWithCount tSegmentGraphsWithCount;

		// Malformed text makes the org.json constructor throw JSONException before any message is
		// read.
		tTree = new JSONObject(aSource);
		tMessages = new ArrayList<String>(0);

		appendMessages(
			JsonUtils.findJsonObject(tTree, "messages"),
			tMessages
		);

		// A missing "segment-graphs" object gives a null payload, while the messages are still
		// returned.
		tSegmentGraphsWithCount =
			toEncodableSegmentGraphsWithCount(
				JsonUtils.findJsonObject(tTree, "segment-graphs"),
				tMessages
			);

		return new EncodableSegmentGraphsWithMessagesResponse(
			tSegmentGraphsWithCount,
			tMessages.toArray(new String[tMessages.size()])
		);
	}

	/**
	 * 文字結果配列を取得する2段目の変換処理です。
	 */
	private static EncodableSegmentGraphsWithCount toEncodableSegmentGraphsWithCount(
		final JSONObject aSource,
		final List<String> aMessages
		)
		throws JSONException
	{
		int tSegmentGraphsCount;
		EncodableSegmentGraph[] tEncodableSegmentGraphs;
		JSONArray tSegmentGraphs;
		JSONObject tSegmentGraph;

		if(aSource == null)
			return null;

		// The "@count" value, not the array length, sets the result size: array entries past the
		// count are ignored, and a count larger than the array makes JSONArray.get throw
		// JSONException.
		tSegmentGraphsCount =
			JsonUtils.findInt(aSource, "@count");

		tEncodableSegmentGraphs =
			new EncodableSegmentGraph[tSegmentGraphsCount];

		tSegmentGraphs =
			JsonUtils.findJsonArray(aSource, "segment-graph");

		// Filled from the last index down, so each position matches the JSON array.
		while(--tSegmentGraphsCount >= 0)
		{
			Object tSegmentGraphAsObject =
				tSegmentGraphs.get(tSegmentGraphsCount);

			// A JSON null entry becomes a graph with no segments and no links, so the result holds
			// no null at that position and later conversion yields an empty graph.
			if(
				(tSegmentGraphAsObject == null) ||
				JSONObject.NULL.equals(tSegmentGraphAsObject)
				)
			{
				tEncodableSegmentGraphs[tSegmentGraphsCount] =
					new EncodableSegmentGraph(
						new EncodableSegmentGraph.EncodableSegment[0],
						new EncodableSegmentGraph.EncodableLink[0]
					);

				continue;
			}

			// Any other kind of entry, such as a number or string, makes this cast throw
			// ClassCastException.
			tSegmentGraph = (JSONObject)tSegmentGraphAsObject;

			tEncodableSegmentGraphs[tSegmentGraphsCount] =
				toEncodableSegmentGraph(tSegmentGraph);
		}

		return new EncodableSegmentGraphsWithCount(
			tEncodableSegmentGraphs
		);
	}

	/**
	 * {@link RecognitionResult.SegmentGraph}を
	 * {@link EncodableSegmentGraph}に変換します。
	 */
	public static EncodableSegmentGraph toEncodableSegmentGraph(
		final RecognitionResult.SegmentGraph aSource
		)
	{
		// Only an object that is also an EncodableSegmentGraph passes this cast and comes back as
		// the same object; any other SegmentGraph throws ClassCastException, and null stays null.
		return (EncodableSegmentGraph)aSource;
	}

	/**
	 * {@link EncodableSegmentGraph}をJSONから復元します。
	 */
	private static EncodableSegmentGraph toEncodableSegmentGraph(
		final JSONObject aSource
		)
		throws JSONException
	{
		JSONArray tSegments;
		int tSegmentCount;
		JSONObject tSegment;
		JSONObject tLink;
		int tLinkCount;
		EncodableSegmentGraph.EncodableSegment[] tEncodableSegments;
		EncodableSegmentGraph.EncodableSegment tEncodableSegment;
		String tSegmentId;
		Map<String, EncodableSegmentGraph.EncodableSegment> tSegmentIndex;
		JSONArray tLinks;
		EncodableSegmentGraph.EncodableLink[] tEncodableLinks;

		tSegments = JsonUtils.findJsonArray(aSource, "segment");

		// A missing "segment" array counts as zero segments, giving an empty segment array rather
		// than null.
		if(tSegments == null)
			tSegmentCount = 0;
		else
			tSegmentCount = tSegments.length();

		tEncodableSegments =
			new EncodableSegmentGraph.EncodableSegment[tSegmentCount];
		// Twice the count as capacity keeps the map under its default 0.75 load factor, so it does
		// not resize while being filled.
		tSegmentIndex = new HashMap<String, EncodableSegmentGraph.EncodableSegment>(
			tSegmentCount * 2
		);

		// Runs from the last segment to the first, so for an id used twice the later put wins, and
		// that is the one with the lower array index. Example: ids a, b, a at positions 0, 1, 2
		// leave a mapped to the segment at position 0.
		while(--tSegmentCount >= 0)
		{
			tSegment = tSegments.getJSONObject(tSegmentCount);

			tSegmentId = JsonUtils.findString(tSegment, "@id");

			// toEncodablePolygon and toEncodableCandidates return null when their lookup gives
			// null, so a segment may carry a null shape or null candidates.
			tEncodableSegment = new EncodableSegmentGraph.EncodableSegment(
				tSegmentId,
				toEncodablePolygon(
					JsonUtils.findJsonObject(tSegment, "shape")
				),
				toEncodableCandidates(
					JsonUtils.findJsonArray(tSegment, "candidate")
				)
			);
			tEncodableSegments[tSegmentCount] = tEncodableSegment;
			tSegmentIndex.put(tSegmentId, tEncodableSegment);
		}

		tLinks = JsonUtils.findJsonArray(aSource, "link");

		// Links are read only after every segment is indexed, so any id can be looked up; a
		// missing "link" array gives an empty link array.
		if(tLinks == null)
			tLinkCount = 0;
		else
			tLinkCount = tLinks.length();

		tEncodableLinks = new EncodableSegmentGraph.EncodableLink[tLinkCount];

		while(--tLinkCount >= 0)
		{
			tLink = tLinks.getJSONObject(tLinkCount);

			// An "@from" or "@to" id absent from the index resolves to null and is stored as a
			// null endpoint; toSegmentGraph later needs both ends to be present.
			tEncodableLinks[tLinkCount] =
				new EncodableSegmentGraph.EncodableLink(
					tSegmentIndex.get(
						JsonUtils.findString(tLink, "@from")
					),
					tSegmentIndex.get(
						JsonUtils.findString(tLink, "@to")
					)
				);
		}

		return new EncodableSegmentGraph(
			tEncodableSegments, tEncodableLinks
		);
	}

	private static EncodableSegmentGraph.EncodableCandidate[] toEncodableCandidates(
		final JSONArray aSource
		)
		throws JSONException
	{
		int tCandidateCount;
		EncodableSegmentGraph.EncodableCandidate[] tEncodableCandidate;
		JSONObject tCandidate;

		// A missing "candidate" array stays null rather than becoming an empty array.
		if(aSource == null)
			return null;

		tCandidateCount = aSource.length();
		tEncodableCandidate =
			new EncodableSegmentGraph.EncodableCandidate[tCandidateCount];

		while(--tCandidateCount >= 0)
		{
			tCandidate = aSource.getJSONObject(tCandidateCount);

			// The score is read as a double and narrowed to float, which may round it.
			tEncodableCandidate[tCandidateCount] =
				new EncodableSegmentGraph.EncodableCandidate(
					JsonUtils.findString(tCandidate, "@text"),
					(float)JsonUtils.findDouble(tCandidate, "@score")
				);
		}

		return tEncodableCandidate;
	}

	/**
	 * 文字結果とメッセージセットを取得するトップレベル関数です。
	 */
	public static EncodableWordsWithMessagesResponse toEncodableWordsWithMessagesResponse(
		final String aSource
		)
		throws IOException, JSONException
	{
		JSONObject tTree;
		List<String> tMessages;
		EncodableWordsWithCount tWordsWithCount;

		tTree = new JSONObject(aSource);
		tMessages = new ArrayList<String>(0);

		appendMessages(
			JsonUtils.findJsonObject(tTree, "messages"),
			tMessages
		);

		// A missing "words" object gives a null payload; the messages are returned either way.
		tWordsWithCount =
			toEncodableWordsWithCount(
				JsonUtils.findJsonObject(tTree, "words")
			);

		return new EncodableWordsWithMessagesResponse(
			tWordsWithCount,
			tMessages.toArray(new String[tMessages.size()])
		);
	}

	/**
	 * 文字結果配列を取得する2段目の変換処理です。
	 */
	private static EncodableWordsWithCount toEncodableWordsWithCount(
		final JSONObject aSource
		)
		throws JSONException
	{
		if(aSource == null)
			return null;

		// The wrapper takes its count from the length of the array built from "@count", so the two
		// always agree.
		return new EncodableWordsWithCount(toEncodableWords(aSource));
	}

	/**
	 * 文字結果配列を取得する3段目の変換処理です。
	 *
	 * レコグナイザからのJSONを変換し、{@link EncodableWord}[]を取得します。
	 */
	private static EncodableWord[] toEncodableWords(
		final JSONObject aSource
		)
		throws JSONException
	{
		int tWordsCount;
		EncodableWord[] tEncodableWords;

		// The "@count" value decides how many entries are read, front to back; entries past it are
		// ignored, and a count above the array length makes getJSONObject throw JSONException.
		tWordsCount = JsonUtils.findInt(aSource, "@count");
		tEncodableWords = new EncodableWord[tWordsCount];

		JSONArray tWords = JsonUtils.findJsonArray(aSource, "word");
		JSONObject tWord;
		String tCategory;
		double tScore;
		String tValue;

		for(int tWordIndex = 0; tWordIndex < tWordsCount; tWordIndex++)
		{
			tWord = tWords.getJSONObject(tWordIndex);

			tCategory = JsonUtils.findString(tWord, "@category");
			tScore = JsonUtils.findDouble(tWord, "@score");
			tValue = JsonUtils.findString(tWord, "@text");

			// Arguments follow the constructor's order: text, score narrowed to float, shape,
			// category; a word without a "shape" object gets a null shape.
			tEncodableWords[tWordIndex] =
				new EncodableWord(
					tValue,
					(float)tScore,
					toEncodablePolygon(
						JsonUtils.findJsonObject(tWord, "shape")
					),
					tCategory
				);
		}

		return tEncodableWords;
	}

	/**
	 * {@link EncodablePolygon}を復元します。
	 */
	private static EncodablePolygon toEncodablePolygon(
		final JSONObject aSource
		)
		throws JSONException
	{
		if(aSource == null)
			return null;

		int tVertexCount = JsonUtils.findInt(aSource, "@count");

		EncodablePolygon tEncodablePolygon;
		EncodablePoint[] tPoints;

		JSONObject tPointNode;

		JSONArray tPointNodes = JsonUtils.findJsonArray(aSource, "point");

		// Without a "point" array the count is forced to 0, giving an empty polygon instead of
		// reading from a null array; with one, "@count" still limits how many points are read, in
		// order.
		if(tPointNodes == null)
			tVertexCount = 0;

		tPoints = new EncodablePoint[tVertexCount];

		for(int tVertexIndex = 0; tVertexIndex < tVertexCount; tVertexIndex++)
		{
			tPointNode = tPointNodes.getJSONObject(tVertexIndex);

			tPoints[tVertexIndex] =
				new EncodablePoint(
					JsonUtils.findInt(tPointNode, "@x"),
					JsonUtils.findInt(tPointNode, "@y")
				);
		}

		// The polygon takes its vertex count from the array length, so it equals the count used
		// here.
		tEncodablePolygon = new EncodablePolygon(tPoints);

		return tEncodablePolygon;
	}

	public static RecognitionResult.Word[] toWords(
		final EncodableWordsWithCount aSource
		)
	{
		// Same null pass-through as toLineLayouts; the wrapper's word array is returned as is, not
		// copied.
		if(aSource == null)
			return null;
		else
			return aSource.getWords();
	}

	public static EncodableSceneryRecognitionJob.EncodableStatus toEncodableStatus(
		final SceneryRecognitionJob.Status aSource
		)
	{
		// Maps each constant to the one of the same name; a null argument makes the switch throw
		// NullPointerException, and the final return null is reached only for a constant other
		// than these four.
		switch(aSource)
		{
			case Queue:
				return EncodableSceneryRecognitionJob.EncodableStatus.Queue;
			case Process:
				return EncodableSceneryRecognitionJob.EncodableStatus.Process;
			case Success:
				return EncodableSceneryRecognitionJob.EncodableStatus.Success;
			case Failure:
				return EncodableSceneryRecognitionJob.EncodableStatus.Failure;
		}

		return null;
	}
	public static SceneryRecognitionJob.Status toStatus(
		final EncodableSceneryRecognitionJob.EncodableStatus aSource
		)
	{
		// The inverse of toEncodableStatus: the four constants map one to one, so converting there
		// and back returns the starting value.
		switch(aSource)
		{
			case Queue:
				return SceneryRecognitionJob.Status.Queue;
			case Process:
				return SceneryRecognitionJob.Status.Process;
			case Success:
				return SceneryRecognitionJob.Status.Success;
			case Failure:
				return SceneryRecognitionJob.Status.Failure;
		}

		return null;
	}

	public static EncodableWord toEncodableWord(
		final RecognitionResult.Word aWord
		)
	{
		// Only a Word that is itself an EncodableWord can be turned into one, by a cast; null
		// fails the instanceof test and also ends in the exception.
		if(aWord instanceof EncodableWord)
			return (EncodableWord)aWord;

		throw new IllegalArgumentException(
			"変換不可能なWord(" + aWord + ")です。"
		);
	}

	private static EncodableSceneryRecognitionJob.EncodableStatus toEncodableStatus(
		final String aSource,
		final List<String> aMessages
		)
	{
		// Matches the same lowercase words used as the XML enum values, case-sensitively, so
		// "Queue" or a null status does not match.
		if("queue".equals(aSource))
			return EncodableSceneryRecognitionJob.EncodableStatus.Queue;
		else if("process".equals(aSource))
			return EncodableSceneryRecognitionJob.EncodableStatus.Process;
		else if("success".equals(aSource))
			return EncodableSceneryRecognitionJob.EncodableStatus.Success;
		else if("failure".equals(aSource))
			return EncodableSceneryRecognitionJob.EncodableStatus.Failure;

		// An unknown value is recorded in the shared message list and the status becomes null, so
		// the job is still built with its other fields.
		aMessages.add(String.format(
			"パラメータ(%s)の値(%sの)パースに失敗しました。",
			"status",
			aSource
		));

		return null;
	}

	/**
	 * Finds an offset written with a colon, such as +09:00, anchored at the end of the text; group
	 * 1 holds the sign and hours, group 2 the minutes.
	 */
	private static final Pattern TIMEZONE_PATTERN =
		Pattern.compile("([+-][0-9][0-9]):([0-9][0-9])$");
	private static Date toDate(
		final DateFormat aDateFormat,
		final String aDateText,
		final List<String> aMessages
	)
	{
		// A missing or empty time is not treated as an error: it gives null and adds no message.
		if(aDateText == null)
			return null;

		if(aDateText.length() == 0)
			return null;

		try
		{
			Matcher tMatcher;
			String tDateText;

			tMatcher = TIMEZONE_PATTERN.matcher(aDateText);

			// Text without such an offset is sent to the catch below, so it is reported the same
			// way as a failed parse.
			if(!tMatcher.find())
				throw new ParseException(aDateText, aDateText.length());

			// タイムゾーンの「+09:00」形式を「+0900」形式に置き換えます。
			tDateText =
					aDateText.substring(
						0,
						aDateText.length() - "+00:00".length()
					) +
					tMatcher.group(1) +
					tMatcher.group(2);

			// Parses the text rebuilt above: the last six characters, the length of "+00:00", are
			// cut off and the two captured groups appended, so a suffix -05:30 becomes -0530, the
			// form the Z letter of the pattern accepts.
			return aDateFormat.parse(tDateText);
		}
		catch (ParseException aCause)
		{
			// The failure goes into the message list and null is returned, so one bad time leaves
			// the job's other fields intact.
			aMessages.add(String.format(
				"パラメータ(%s)の" + "パースに失敗しました。",
				aDateText
			));

			return null;
		}
	}

	private static EncodableSceneryRecognitionJob toEncodableSceneryRecognitionJob(
		final JSONObject aJobNode,
		final List<String> aMessages
		)
		throws MalformedURLException, JSONException
	{
		DateFormat tDateFormat;

		if(aJobNode == null)
			return null;

		// A fresh SimpleDateFormat for each call, since that class keeps parse state in the
		// instance and must not be shared between threads; its Z letter expects an offset such as
		// +0900, which is why toDate removes the colon first.
		tDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ"
		);

		// Arguments are evaluated left to right, so a status problem is listed before any time
		// problem, and both after the messages already in the list. MalformedURLException,
		// declared by this method, can come from the "@result-url" lookup and is not caught here.
		return new EncodableSceneryRecognitionJob(
			JsonUtils.findString(aJobNode, "@id"),
			JsonUtils.findUrl(aJobNode, "@result-url"),
			toEncodableStatus(
				JsonUtils.findString(aJobNode, "@status"),
				aMessages
			),
			toDate(
				tDateFormat,
				JsonUtils.findString(aJobNode, "@queue-time"),
				aMessages
			),
			toDate(
				tDateFormat,
				JsonUtils.findString(aJobNode, "@process-start-time"),
				aMessages
			),
			toDate(
				tDateFormat,
				JsonUtils.findString(aJobNode, "@process-end-time"),
				aMessages
			)
		);
	}

	public static EncodableSceneryRecognitionResponse toEncodableSceneryRecognitionResponse(
		final String aSource
		)
		throws IOException, JSONException
	{
		JSONObject tTree;
		JSONObject tJobNode;
		JSONObject tMessagesNode;
		List<String> tMessages;

		tTree = new JSONObject(aSource);

		tMessages = new ArrayList<String>(0);

		tJobNode = JsonUtils.findJsonObject(tTree, "job");
		tMessagesNode = JsonUtils.findJsonObject(tTree, "messages");

		// The answer's own messages are appended before the job is parsed, so they come ahead of
		// any parse messages in the result.
		appendMessages(tMessagesNode, tMessages);

		// A missing "job" object gives a null job, and the response then carries only the
		// messages.
		return new EncodableSceneryRecognitionResponse(
			toEncodableSceneryRecognitionJob(
				tJobNode,
				tMessages
			),
			tMessages.toArray(new String[tMessages.size()])
		);
	}

	/**
	 * メッセージが配列でなければ単一の文字列として読み取ります。
	 */
	private static void appendMessages(
		final JSONObject aMessagesNode,
		final List<String> aMessages
		)
		throws JSONException
	{
		// When there is no "messages" object, nothing is added.
		if(aMessagesNode == null)
			return;

		try
		{
			JSONArray tMessages;

			// Reads "message" as an array of strings. Any exception on this path, including
			// NullPointerException when the lookup gives no array, lands in the catch; strings
			// added before the failure stay in the list.
			tMessages = JsonUtils.findJsonArray(aMessagesNode, "message");

			for (int i=0; i<tMessages.length(); i++) {
				aMessages.add(tMessages.getString(i));
			}
		}
		catch (Exception e)
		{
			String tMessage;

			// Fallback for a single message string; a null lookup adds nothing.
			tMessage = JsonUtils.findString(aMessagesNode, "message");

			if(tMessage != null)
				aMessages.add(tMessage);
		}
	}

	public static EncodableSceneryRecognitionResultResponse toEncodableSceneryRecognitionResultResponse(
		final String aSource
		)
		throws IOException, JSONException
	{
		JSONObject tTree;
		JSONObject tJobNode;
		JSONObject tImageNode;
		List<String> tMessages;

		tTree = new JSONObject(aSource);
		tMessages = new ArrayList<String>(0);

		// Messages first, then the job, whose parse problems join the same list before it is
		// turned into an array, then the image; a missing "image" object gives a null image.
		appendMessages(
			JsonUtils.findJsonObject(tTree, "messages"),
			tMessages
		);

		tJobNode = JsonUtils.findJsonObject(tTree, "job");

		tImageNode = JsonUtils.findJsonObject(tTree, "image");

		return new EncodableSceneryRecognitionResultResponse(
			toEncodableSceneryRecognitionJob(
				tJobNode,
				tMessages
			),
			tMessages.toArray(new String[tMessages.size()]),
			toEncodableImage(tImageNode)
		);
	}

	public static EncodableLineLayoutWithMessagesResponse toEncodableLineLayoutsWithMessagesResponse(
		final String aSource
		)
		throws IOException, JSONException
	{
		JSONObject tTree;
		JSONObject tIndividualLineNode;
		JSONObject tLinesNode;
		JSONArray tLines;
		EncodableLineLayout[] tEncodableLines;
		EncodableLineLayout tEncodableLine;
		EncodableLineLayout.EncodableForegroundColor tFgColor;
		EncodableLineLayout.EncodableBackgroundColor tBgColor;
		short tRed;
		short tGreen;
		short tBlue;
		JSONArray tNodePoints;
		int tPointLength;
		EncodablePoint[] tPoints;
		JSONObject tPoint;
		int tX;
		int tY;
		JSONObject tColor;
		List<String> tMessages;

		tTree = new JSONObject(aSource);

		tMessages = new ArrayList<String>(0);
		appendMessages(
			JsonUtils.findJsonObject(tTree, "messages"),
			tMessages
		);

		// An answer without "lines", such as one with messages only, has no line layouts.
		tLinesNode = JsonUtils.findJsonObject(tTree, "lines");
		if(tLinesNode == null)
			return new EncodableLineLayoutWithMessagesResponse(
				null, tMessages.toArray(new String[tMessages.size()]));

		// Unlike words and segments, a line carries its points directly under the line node, with
		// no "shape" object and no "@count"; the polygon's size is the point array's length.
		tLines = JsonUtils.findJsonArray(
			tLinesNode,
			"line"
		);
		// Result positions match the JSON line array.
		tEncodableLines = new EncodableLineLayout[tLines.length()];

		for (int i=0; i<tLines.length(); i++)
		{
			tIndividualLineNode = tLines.getJSONObject(i);

			// foreground-color
			tColor = JsonUtils.findJsonObject(tIndividualLineNode, "foreground-color");
			tRed = JsonUtils.findShort(tColor, "@r");
			tGreen = JsonUtils.findShort(tColor, "@g");
			tBlue = JsonUtils.findShort(tColor, "@b");
			// Built before tRed, tGreen and tBlue are overwritten for the background colour, so
			// the order of these two blocks matters.
			tFgColor = new EncodableLineLayout.EncodableForegroundColor(tRed, tGreen, tBlue);

			// background-color
			tColor = JsonUtils.findJsonObject(tIndividualLineNode, "background-color");
			tRed = JsonUtils.findShort(tColor, "@r");
			tGreen = JsonUtils.findShort(tColor, "@g");
			tBlue = JsonUtils.findShort(tColor, "@b");
			tBgColor = new EncodableLineLayout.EncodableBackgroundColor(tRed, tGreen, tBlue);

			// polygon
			tNodePoints = JsonUtils.findJsonArray(tIndividualLineNode, "point");
			// Every entry of the point array is read, in order.
			tPointLength = tNodePoints.length();
			tPoints = new EncodablePoint[tPointLength];
			for (int j=0; j<tPointLength; j++)
			{
				tPoint = tNodePoints.getJSONObject(j);
				tX = JsonUtils.findInt(tPoint, "@x");
				tY = JsonUtils.findInt(tPoint, "@y");
				tPoints[j] = new EncodablePoint(tX, tY);
			}

			// The constructor takes foreground, background, then shape, which is not the order the
			// fields are declared in.
			tEncodableLine = new EncodableLineLayout(
				tFgColor,
				tBgColor,
				new EncodablePolygon(tPoints)
			);

			tEncodableLines[i] = tEncodableLine;
		}

		// The wrapper's count is the number of lines read here.
		return new EncodableLineLayoutWithMessagesResponse(
			new EncodableLineLayouts(tEncodableLines),
			tMessages.toArray(new String[tMessages.size()])
		);
	}

	private static EncodableImage toEncodableImage(
		final JSONObject aSource
		)
		throws MalformedURLException, JSONException
	{
		// A response without an "image" object has a null image.
		if(aSource == null)
			return null;

		return new EncodableImage(
			JsonUtils.findString(aSource, "@content-type"),
			JsonUtils.findUrl(aSource, "@url")
		);
	}

	/**
	 * Holds a job's id, result URL, status and three times in final fields, written as XML
	 * attributes of a "job" element; any of them may be null when its JSON value was missing or
	 * could not be parsed.
	 */
	@XmlRootElement(name = "job")
	public static class EncodableSceneryRecognitionJob
	{
		/**
		 * The XML names are the lowercase words toEncodableStatus(String) accepts, so XML output
		 * uses the same words as the JSON input.
		 */
		@XmlEnum
		public static enum EncodableStatus
		{
			@XmlEnumValue("queue")
			Queue,
			@XmlEnumValue("process")
			Process,
			@XmlEnumValue("success")
			Success,
			@XmlEnumValue("failure")
			Failure
		}

		@XmlAttribute(name = "id")
		private final String mId;

		@XmlAttribute(name = "result-url")
		private final URL mResultUrl;

		@XmlAttribute(name = "status")
		private final EncodableStatus mStatus;

		/**
		 * XmlJavaTypeAdapter routes each time through DateFormatAdapter when it is written to or
		 * read from XML.
		 */
		@XmlAttribute(name = "queue-time")
		@XmlJavaTypeAdapter(DateFormatAdapter.class)
		private final Date mQueueTime;

		@XmlAttribute(name = "process-start-time")
		@XmlJavaTypeAdapter(DateFormatAdapter.class)
		private final Date mProcessStartTime;

		@XmlAttribute(name = "process-end-time")
		@XmlJavaTypeAdapter(DateFormatAdapter.class)
		private final Date mProcessEndTime;

		/**
		 * No-argument constructor for JAXB, which needs one to create instances when reading XML;
		 * it leaves every field null.
		 */
		EncodableSceneryRecognitionJob()
		{
			this(
				null, null, null,
				null, null, null
			);
		}

		public EncodableSceneryRecognitionJob(
			final String aId,
			final URL aResultUrl,
			final EncodableStatus aStatus,
			final Date aQueueTime,
			final Date aProcessStartTime,
			final Date aProcessEndTime
			)
		{
			this.mId = aId;

			this.mResultUrl = aResultUrl;

			this.mStatus = aStatus;

			this.mQueueTime = aQueueTime;
			this.mProcessStartTime = aProcessStartTime;
			this.mProcessEndTime = aProcessEndTime;
		}

		public String getId()
		{
			return mId;
		}

		public URL getResultUrl()
		{
			return mResultUrl;
		}

		public EncodableStatus getStatus()
		{
			return mStatus;
		}

		/**
		 * Returns the stored Date object itself, not a copy, so a caller that changes it changes
		 * the job as well; the same holds for the other two times.
		 */
		public Date getQueueTime()
		{
			return mQueueTime;
		}

		public Date getProcessStartTime()
		{
			return mProcessStartTime;
		}

		public Date getProcessEndTime()
		{
			return mProcessEndTime;
		}

		/**
		 * Fields joined by commas in declaration order inside J(...), with null fields printed as
		 * "null".
		 */
		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("J(");
			tBuffer.append(this.mId);
			tBuffer.append(",");
			tBuffer.append(this.mResultUrl);
			tBuffer.append(",");
			tBuffer.append(this.mStatus);
			tBuffer.append(",");
			tBuffer.append(this.mQueueTime);
			tBuffer.append(",");
			tBuffer.append(this.mProcessStartTime);
			tBuffer.append(",");
			tBuffer.append(this.mProcessEndTime);
			tBuffer.append(")");

			return tBuffer.toString();
		}
	}

	/**
	 * Content type and URL of an image named in a result response, both stored as XML attributes
	 * of an "image" element.
	 */
	@XmlRootElement(name = "image")
	public static class EncodableImage
	{
		@XmlAttribute(name = "content-type")
		private final String mContentType;

		@XmlAttribute(name = "url")
		private final URL mUrl;

		EncodableImage()
		{
			this(null, null);
		}

		public EncodableImage(
			final String aContentType,
			final URL aUrl
			)
		{
			this.mContentType = aContentType;
			this.mUrl = aUrl;
		}

		public String getContentType()
		{
			return this.mContentType;
		}

		public URL getUrl()
		{
			return this.mUrl;
		}

		public String toString()
		{
			StringBuilder tBuilder;

			tBuilder = new StringBuilder();

			tBuilder.append("I(");
			tBuilder.append(this.mContentType);
			tBuilder.append(",");
			tBuilder.append(this.mUrl);
			tBuilder.append(")");

			return tBuilder.toString();
		}
	}

	/**
	 * Lets callers read the collected messages from any response type here without knowing which
	 * one it is; the array is null for an instance built with a no-argument constructor.
	 */
	public static interface MessageResponse
	{
		public String[] getMessages();
	}

	/**
	 * A job-status answer: the job plus messages. XmlElementWrapper nests each string as a
	 * "message" element inside one "messages" element, the same shape appendMessages reads from
	 * JSON.
	 */
	@XmlRootElement(name = "response")
	public static class EncodableSceneryRecognitionResponse
	implements MessageResponse
	{
		@XmlElement(name = "job")
		private final EncodableSceneryRecognitionJob mJob;

		@XmlElementWrapper(name = "messages")
		@XmlElement(name = "message")
		private final String[] mMessages;

		public EncodableSceneryRecognitionResponse()
		{
			this(null, null);
		}

		public EncodableSceneryRecognitionResponse(
			final EncodableSceneryRecognitionJob aJob,
			final String[] aMessages
			)
		{
			this.mJob = aJob;

			this.mMessages = aMessages;
		}

		public EncodableSceneryRecognitionJob getJob()
		{
			return this.mJob;
		}

		public String[] getMessages()
		{
			return this.mMessages;
		}

		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("R(");
			tBuffer.append(this.mJob);
			tBuffer.append(",");
			// Arrays.toString prints the message contents, or "null" for a null array.
			tBuffer.append(Arrays.toString(this.mMessages));
			tBuffer.append(")");

			return tBuffer.toString();
		}
	}

	/**
	 * Same as EncodableSceneryRecognitionResponse with an image added; both use the root name
	 * "response", so the element name alone does not tell them apart.
	 */
	@XmlRootElement(name = "response")
	public static class EncodableSceneryRecognitionResultResponse
	implements MessageResponse
	{
		@XmlElement(name = "job")
		private final EncodableSceneryRecognitionJob mJob;

		@XmlElementWrapper(name = "messages")
		@XmlElement(name = "message")
		private final String[] mMessages;

		@XmlElement(name = "image")
		private final EncodableImage mImage;

		EncodableSceneryRecognitionResultResponse()
		{
			this(null, null, null);
		}

		public EncodableSceneryRecognitionResultResponse(
			final EncodableSceneryRecognitionJob aJob,
			final String[] aMessages,
			final EncodableImage aImage
			)
		{
			this.mJob = aJob;

			this.mMessages = aMessages;

			this.mImage = aImage;
		}

		public EncodableSceneryRecognitionJob getJob()
		{
			return this.mJob;
		}

		public String[] getMessages()
		{
			return this.mMessages;
		}

		public EncodableImage getImage()
		{
			return this.mImage;
		}

		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("R(");
			tBuffer.append(this.mJob);
			tBuffer.append(",");
			tBuffer.append(Arrays.toString(this.mMessages));
			tBuffer.append(",");
			tBuffer.append(this.mImage);
			tBuffer.append(")");

			return tBuffer.toString();
		}
	}

	/**
	 * One text line's region with its foreground and background colours; the getters hand out the
	 * fields under their RecognitionResult and Shape interface types.
	 */
	@XmlRootElement(name = "line")
	public static class EncodableLineLayout implements RecognitionResult.LineLayout
	{
		@XmlElement(name = "shape")
		private final EncodablePolygon mShape;

		@XmlElement(name = "foreground-color")
		private final EncodableForegroundColor mForegroundColor;

		@XmlElement(name = "background-color")
		private final EncodableBackgroundColor mBackgroundColor;

		/**
		 * Leaves shape and both colours null.
		 */
		public EncodableLineLayout()
		{
			this(null, null, null);
		}

		public EncodableLineLayout(
			final EncodableLineLayout.EncodableForegroundColor aForegroundColor,
			final EncodableLineLayout.EncodableBackgroundColor aBackgroundColor,
			final EncodablePolygon aShape
			)
		{
			this.mForegroundColor = aForegroundColor;
			this.mBackgroundColor = aBackgroundColor;
			this.mShape = aShape;
		}

		@Override
		public Shape.Polygon getShape()
		{
			return this.mShape;
		}

	  @Override
		public RecognitionResult.LineLayoutColor getForegroundColor()
		{
			return this.mForegroundColor;
		}

	  @Override
		public RecognitionResult.LineLayoutColor getBackgroundColor()
		{
			return this.mBackgroundColor;
		}

	  /**
	   * Prints the colours through their own toString and wraps the polygon in an extra P(...), so
	   * the shape shows as P(P([...])).
	   */
	  public String toString()
	  {
		  return String.format(
				"EL(%s, %s, P(%s))",
				this.mForegroundColor,
				this.mBackgroundColor,
				this.mShape
		  );
	  }


	  /**
	   * Shared storage for the two colour kinds: the three components are protected and final, so
	   * each subclass reads them directly in its getters and toString; the no-argument form sets
	   * all three to 0.
	   */
	  protected static abstract class AbstractEncodableColor
	  {
			@XmlAttribute(name = "r")
			protected final short mRed;

			@XmlAttribute(name = "g")
			protected final short mGreen;

			@XmlAttribute(name = "b")
			protected final short mBlue;

		public AbstractEncodableColor()
			{
				this((short)0, (short)0, (short)0);
			}

		public AbstractEncodableColor(
			final short aRed,
			final short aGreen,
			final short aBlue
				)
			{
				this.mRed = aRed;
				this.mGreen = aGreen;
				this.mBlue = aBlue;
			}
		}

		/**
		 * Differs from EncodableBackgroundColor only in its XML root name and toString label, so
		 * XML tells the two apart by element name.
		 */
		@XmlRootElement(name = "foreground-color")
	  public static class EncodableForegroundColor extends AbstractEncodableColor
		  implements RecognitionResult.LineLayoutColor
	  {
			public EncodableForegroundColor()
			{
				super();
			}

			public EncodableForegroundColor(
			final short aRed,
			final short aGreen,
			final short aBlue
				)
			{
				super(aRed, aGreen, aBlue);
			}

	    /**
	     * Example: components 255, 0, 0 print as Foreground(R:255, G:0, B:0).
	     */
	    public String toString()
	    {
	    	return String.format(
	    		"Foreground(R:%s, G:%s, B:%s)",
	    		this.mRed,
	    		this.mGreen,
	    		this.mBlue
	    	);
	    }

			@Override
			public short getRed()
			{
				return this.mRed;
			}

			@Override
			public short getGreen()
			{
				return this.mGreen;
			}

			@Override
			public short getBlue()
			{
				return this.mBlue;
			}
	  }

		@XmlRootElement(name = "background-color")
	  public static class EncodableBackgroundColor extends AbstractEncodableColor
		  implements RecognitionResult.LineLayoutColor
	  {
			public EncodableBackgroundColor()
			{
				super();
			}

			public EncodableBackgroundColor(
			final short aRed,
			final short aGreen,
			final short aBlue
				)
			{
				super(aRed, aGreen, aBlue);
			}

	    public String toString()
	    {
	    	return String.format(
	    		"Background(R:%s, G:%s, B:%s)",
	    		this.mRed,
	    		this.mGreen,
	    		this.mBlue
	    	);
	    }

			@Override
			public short getRed()
			{
				return this.mRed;
			}

			@Override
			public short getGreen()
			{
				return this.mGreen;
			}

			@Override
			public short getBlue()
			{
				return this.mBlue;
			}
	  }
	}

	/**
	 * Wraps the line array with its length as a "count" attribute; the count is fixed at
	 * construction from the array handed in, and the no-argument form gives zero lines.
	 */
	public static class EncodableLineLayouts implements RecognitionResult.LineRegions
	{
		@XmlElement(name = "line")
		private final EncodableLineLayout[] mLineLayouts;

		@XmlAttribute(name = "count")
		private final int mLineLayoutsCount;

		public EncodableLineLayouts()
		{
			this(new EncodableLineLayout[0]);
		}

		public EncodableLineLayouts(
				final EncodableLineLayout[] aLineLayouts
			)
		{
			this.mLineLayouts = aLineLayouts;
			this.mLineLayoutsCount = aLineLayouts.length;
		}

		public int getCount() {
			return this.mLineLayoutsCount;
		}

		/**
		 * Returns the stored array itself, typed as LineLayout[] through array covariance.
		 */
		public RecognitionResult.LineLayout[] getLineLayouts() {
			return this.mLineLayouts;
		}
	}

	/**
	 * Line layout answer; the layouts are null when the JSON had no "lines" object.
	 */
	@XmlRootElement(name = "response")
	public static class EncodableLineLayoutWithMessagesResponse
	implements MessageResponse
	{
		@XmlElement(name = "lines")
		private final EncodableLineLayouts mLineLayouts;

		@XmlElementWrapper(name = "messages")
		@XmlElement(name = "message")
		private final String[] mMessages;

		public EncodableLineLayoutWithMessagesResponse()
		{
			this(null, null);
		}

		public EncodableLineLayoutWithMessagesResponse(
			final EncodableLineLayouts aLineLayouts,
			final String[] aMessages
			)
		{
			this.mLineLayouts = aLineLayouts;

			this.mMessages = aMessages;
		}

		@Override
		public String[] getMessages()
		{
			return this.mMessages;
		}

		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("ELSwM(");
			tBuffer.append(this.mLineLayouts);
			tBuffer.append(",");
			tBuffer.append(Arrays.toString(this.mMessages));
			tBuffer.append(")");

			return tBuffer.toString();
		}

		public EncodableLineLayouts getLineLayouts()
		{
			return this.mLineLayouts;
		}
	}

	/**
	 * Flat form of a segment graph as parsed: segments, plus links that point at segment objects;
	 * linked Segment objects are made from it only in toSegmentGraph.
	 */
	@XmlRootElement(name = "segment-graph")
	public static class EncodableSegmentGraph
	{
		@XmlElement(name = "segment", required = true)
		private final EncodableSegment[] mSegments;

		/**
		 * With XmlIDREF on the link endpoints, XML carries only each endpoint's id, so segment ids
		 * must be unique in a document for links to be read back to the right segment.
		 */
		@XmlElement(name = "link", required = true)
		private final EncodableLink[] mLinks;

		/**
		 * For JAXB; leaves both arrays null.
		 */
		EncodableSegmentGraph()
		{
			this(null, null);
		}

		public EncodableSegmentGraph(
			final EncodableSegment[] aSegments,
			final EncodableLink[] aLinks
			)
		{
			this.mSegments = aSegments;
			this.mLinks = aLinks;
		}

		public EncodableSegment[] getSegments()
		{
			return this.mSegments;
		}

		public EncodableLink[] getLinks()
		{
			return this.mLinks;
		}

		/**
		 * Links print ids only, so this output stays finite even when links form a cycle.
		 */
		@Override
		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("L(");
			tBuffer.append(Arrays.toString(this.mSegments));
			tBuffer.append(",");
			tBuffer.append(Arrays.toString(this.mLinks));
			tBuffer.append(")");

			return tBuffer.toString();
		}

		/**
		 * One graph node: id, shape and the candidate texts for that region. It defines no equals
		 * or hashCode, so maps compare it by reference.
		 */
		@XmlRootElement(name = "segment")
		public static class EncodableSegment
		{
			/**
			 * XmlID makes this id the key that link endpoints refer to in XML.
			 */
			@XmlID
			@XmlAttribute(name = "id")
			private final String mId;

			@XmlElement(name = "shape")
			private final EncodablePolygon mShape;

			@XmlElement(name = "candidate")
			private final EncodableCandidate[] mCandidates;

			EncodableSegment()
			{
				this(null, null, null);
			}

			public EncodableSegment(
				final String aId,
				final EncodablePolygon aShape,
				final EncodableCandidate[] aCandidates
				)
			{
				this.mId = aId;
				this.mShape = aShape;
				this.mCandidates = aCandidates;
			}

			public EncodablePolygon getShape()
			{
				return this.mShape;
			}

			public EncodableCandidate[] getCandidates()
			{
				return this.mCandidates;
			}

			/**
			 * Prints S@ with the id, then shape and candidates; it prints no neighbours, so it
			 * cannot recurse.
			 */
			public String toString()
			{
				StringBuilder tBuffer = new StringBuilder();

				tBuffer.append("S@");
				tBuffer.append(this.mId);
				tBuffer.append("(");
				tBuffer.append(this.mShape);
				tBuffer.append(",");
				tBuffer.append(Arrays.toString(this.mCandidates));
				tBuffer.append(")");

				return tBuffer.toString();
			}
		}

		/**
		 * A directed edge from mFrom to mTo, whose endpoints are the segment objects themselves,
		 * or null when an id was not found while parsing.
		 */
		@XmlRootElement(name = "link")
		public static class EncodableLink
		{
			@XmlIDREF
			@XmlAttribute(name = "from")
			private final EncodableSegment mFrom;

			@XmlIDREF
			@XmlAttribute(name = "to")
			private final EncodableSegment mTo;

			EncodableLink()
			{
				this(null, null);
			}

			public EncodableLink(
				final EncodableSegment aFrom,
				final EncodableSegment aTo
				)
			{
				this.mFrom = aFrom;
				this.mTo = aTo;
			}

			public EncodableSegment getFrom()
			{
				return this.mFrom;
			}

			public EncodableSegment getTo()
			{
				return this.mTo;
			}

			/**
			 * Prints endpoint ids only and "null" for a missing endpoint, for example
			 * X(S@a,S@null).
			 */
			public String toString()
			{
				StringBuilder tBuffer = new StringBuilder();

				tBuffer.append("X(");
				tBuffer.append("S@");
				tBuffer.append(
					this.mFrom == null ? null : this.mFrom.mId
				);
				tBuffer.append(",");
				tBuffer.append("S@");
				tBuffer.append(
					this.mTo == null ? null : this.mTo.mId
				);
				tBuffer.append(")");

				return tBuffer.toString();
			}
		}

		/**
		 * One recognised text for a segment with its score; the same object is handed out as a
		 * Candidate through toCandidates.
		 */
		@XmlRootElement(name = "candidate")
		public static class EncodableCandidate
		implements RecognitionResult.SegmentGraph.Segment.Candidate, Serializable
		{
			/**
			 * A fixed serialVersionUID means streams written by one build are read by another only
			 * while the serialised fields stay compatible.
			 */
			private static final long serialVersionUID = -1373641945859604131L;

			@XmlAttribute(name = "text")
			private final String mText;

			@XmlAttribute(name = "score")
			private final float mScore;

			/**
			 * For JAXB; text null and score 0.
			 */
			EncodableCandidate()
			{
				this(null, 0);
			}

			public EncodableCandidate(
				final String aText,
				final float aScore
				)
			{
				this.mText = aText;
				this.mScore = aScore;
			}

			@Override
			public String getText()
			{
				return this.mText;
			}

			@Override
			public float getScore()
			{
				return this.mScore;
			}

			public String toString()
			{
				StringBuilder tBuffer = new StringBuilder();

				tBuffer.append("C(");
				tBuffer.append(this.mText);
				tBuffer.append(",");
				tBuffer.append(this.mScore);
				tBuffer.append(")");

				return tBuffer.toString();
			}
		}
	}

	/**
	 * A recognised word: text, kept in mValue but written as "text", plus score, category and
	 * shape; toEncodableWord accepts only objects of this class.
	 */
	@XmlRootElement(name = "word")
	public static class EncodableWord
	implements RecognitionResult.Word, Serializable
	{
		private static final long serialVersionUID = 4036803658776786399L;

		@XmlAttribute(name = "text")
		private final String mValue;

		@XmlAttribute(name = "score")
		private final float mScore;

		@XmlElement(name = "shape")
		private final EncodablePolygon mShape;

		@XmlAttribute(name = "category")
		private final String mCategory;

		EncodableWord()
		{
			this(null, 0, null, null);
		}

		public EncodableWord(
			final String aValue,
			final float aScore,
			final EncodablePolygon aShape,
			final String aCategory
			)
		{
			this.mValue = aValue;
			this.mScore = aScore;
			this.mShape = aShape;
			this.mCategory = aCategory;
		}

		@Override
		public String getText()
		{
			return this.mValue;
		}

		@Override
		public float getScore()
		{
			return this.mScore;
		}

		@Override
		public String getCategory()
		{
			return this.mCategory;
		}

		/**
		 * A covariant return type: callers holding an EncodableWord get the EncodablePolygon
		 * without a cast.
		 */
		@Override
		public EncodablePolygon getShape()
		{
			return this.mShape;
		}

		@Override
		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("W(");
			tBuffer.append(this.mValue);
			tBuffer.append(",");
			tBuffer.append(this.mScore);
			tBuffer.append(",");
			tBuffer.append(this.mShape);
			tBuffer.append(",");
			tBuffer.append(this.mCategory);
			tBuffer.append(")");

			return tBuffer.toString();
		}
	}

	/**
	 * An integer vertex compared by value, so equal coordinates give equal points and equal
	 * hashes; Arrays.equals and Arrays.hashCode in EncodablePolygon depend on this.
	 */
	@XmlRootElement(name = "point")
	public static class EncodablePoint
	implements Shape.Point
	{
		@XmlAttribute(name = "x")
		private final int mX;

		@XmlAttribute(name = "y")
		private final int mY;

		EncodablePoint()
		{
			this(0, 0);
		}

		public EncodablePoint(
			final int aX,
			final int aY
			)
		{
			this.mX = aX;
			this.mY = aY;
		}

		@Override
		public int getX()
		{
			return this.mX;
		}

		@Override
		public int getY()
		{
			return this.mY;
		}

		@Override
		public String toString()
		{
			StringBuilder tBuilder;

			tBuilder = new StringBuilder();

			tBuilder.append("(");
			tBuilder.append(this.mX);
			tBuilder.append(",");
			tBuilder.append(this.mY);
			tBuilder.append(")");

			return tBuilder.toString();
		}

		@Override
		public int hashCode()
		{
			// The usual 31-based combination. Example: x 2 and y 3 give 31*1+2 = 33, then 31*33+3
			// = 1026.
			final int prime = 31;
			int result = 1;
			result = prime * result + this.mX;
			result = prime * result + this.mY;
			return result;
		}

		@Override
		public boolean equals(Object aObject)
		{
			// instanceof is false for null, so equals(null) returns false; a subclass instance
			// counts as equal when its coordinates match.
			if(!(aObject instanceof EncodablePoint))
				return false;

			EncodablePoint tThat = (EncodablePoint)aObject;

			if(this.mX != tThat.mX)
				return false;
			else if(this.mY != tThat.mY)
				return false;
			else
				return true;
		}
	}

	/**
	 * A vertex list with its size, written as a "count" attribute and "point" elements; the
	 * bounding box is computed on first request and then kept.
	 */
	@XmlRootElement(name = "polygon")
	public static class EncodablePolygon
	implements Shape.Polygon, Serializable
	{
		private static final long serialVersionUID = -1500468346231028503L;

		/**
		 * Always the length of mVertices, set once in the constructor.
		 */
		@XmlAttribute(name = "count")
		private final int mVertexCount;

		@XmlElement(name = "point")
		private final EncodablePoint[] mVertices;

		/**
		 * {@link #getBounds()}が呼び出されるまで算出は遅延し、
		 * 算出後に保持されます。
		 */
		@XmlTransient
		private DefaultRectangle mBounds;

		EncodablePolygon()
		{
			this(new EncodablePoint[0]);
		}

		/**
		 * The array is stored as given, not copied, so the caller and getVertices share it.
		 */
		public EncodablePolygon(
			final EncodablePoint ... aVertices
			)
		{
			this.mVertexCount = aVertices.length;
			this.mVertices = aVertices;
		}

		@Override
		public Shape.Rectangle getBounds()
		{
			int tRight;
			int tLeft;
			int tBottom;
			int tTop;
			int tIndex;
			Shape.Point tPoint;
			int tX;
			int tY;
			Shape.Point[] tVertices;

			// Computed once; the cache is never refreshed, so a later change to the array from
			// getVertices is not reflected in the bounds.
			if(this.mBounds == null)
			{
				// Starting values that any first vertex replaces; with no vertices they stay,
				// leaving left and top at Integer.MAX_VALUE and right and bottom at
				// Integer.MIN_VALUE.
				tRight = Integer.MIN_VALUE;
				tLeft = Integer.MAX_VALUE;
				tBottom = Integer.MIN_VALUE;
				tTop = Integer.MAX_VALUE;

				tVertices = this.mVertices;
				tIndex = this.mVertexCount;

				// Example: vertices (1,5) and (4,2) give left 1, top 2, right 4, bottom 5; top is
				// the smallest y, so y grows downward in this box.
				while(--tIndex >= 0)
				{
					tPoint = tVertices[tIndex];
					tX = tPoint.getX();

					if(tRight < tX)
						tRight = tX;

					if(tLeft > tX)
						tLeft = tX;

					tY = tPoint.getY();

					if(tBottom < tY)
						tBottom = tY;

					if(tTop > tY)
						tTop = tY;
				}

				// DefaultRectangle receives left, top, right and bottom in that order.
				this.mBounds = new DefaultRectangle(
					tLeft, tTop, tRight, tBottom
				);
			}

			return this.mBounds;
		}

		@Override
		public int getVertexCount()
		{
			return this.mVertexCount;
		}

		@Override
		public Shape.Point[] getVertices()
		{
			return mVertices;
		}

		@Override
		public int hashCode()
		{
			// Agrees with equals: both look only at the vertices, in order, so the same points in
			// another order make a different polygon, and the cached bounds play no part.
			return Arrays.hashCode(this.mVertices);
		}

		@Override
		public boolean equals(Object aObject)
		{
			if(!(aObject instanceof EncodablePolygon))
				return false;

			if(!Arrays.equals(
				this.mVertices,
				((EncodablePolygon)aObject).mVertices
				))
				return false;

			return true;
		}

		@Override
		public String toString()
		{
			StringBuilder tBuilder;

			tBuilder = new StringBuilder();

			tBuilder.append("P(");
			tBuilder.append(Arrays.toString(this.mVertices));
			tBuilder.append(")");

			return tBuilder.toString();
		}
	}

	/**
	 * Word array with its length as the "count" attribute; the count is taken from the array at
	 * construction, so the two cannot differ.
	 */
	@XmlRootElement(name = "words")
	public static class EncodableWordsWithCount
	{
		@XmlAttribute(name = "count")
		private final int mCount;

		@XmlElement(name = "word")
		private final EncodableWord[] mWords;

		public EncodableWordsWithCount()
		{
			this(new EncodableWord[0]);
		}

		public EncodableWordsWithCount(
			final EncodableWord ... aWords
			)
		{
			this.mWords = aWords;
			this.mCount = aWords.length;
		}

		public EncodableWord[] getWords()
		{
			return this.mWords;
		}

		public int getCount()
		{
			return this.mCount;
		}

		@Override
		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("WWC(");
			tBuffer.append(this.mCount);
			tBuffer.append(",");
			tBuffer.append(Arrays.toString(this.mWords));
			tBuffer.append(")");

			return tBuffer.toString();
		}
	}

	/**
	 * Word answer with messages; the words wrapper is null when the JSON had no "words" object.
	 */
	@XmlRootElement(name = "response")
	public static class EncodableWordsWithMessagesResponse
	implements MessageResponse
	{
		@XmlElement(name = "words")
		private final EncodableWordsWithCount mWords;

		@XmlElementWrapper(name = "messages")
		@XmlElement(name = "message")
		private final String[] mMessages;

		EncodableWordsWithMessagesResponse()
		{
			this(null, null);
		}

		public EncodableWordsWithMessagesResponse(
			final EncodableWordsWithCount aWords,
			final String[] aMessages
			)
		{
			this.mWords = aWords;

			this.mMessages = aMessages;
		}

		public EncodableWordsWithCount getWords()
		{
			return this.mWords;
		}

		@Override
		public String[] getMessages()
		{
			return this.mMessages;
		}

		@Override
		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("LRWR(");
			tBuffer.append(this.mWords);
			tBuffer.append(",");
			tBuffer.append(Arrays.toString(this.mMessages));
			tBuffer.append(")");

			return tBuffer.toString();
		}
	}

	/**
	 * Graph array with its length as "count"; positions match the JSON array, with empty graphs
	 * where the JSON had null entries.
	 */
	@XmlRootElement(name = "segment-graphs")
	public static class EncodableSegmentGraphsWithCount
	{
		@XmlAttribute(name = "count")
		private final int mCount;

		@XmlElement(name = "segment-graph")
		private final EncodableSegmentGraph[] mSegmentGraphs;

		public EncodableSegmentGraphsWithCount()
		{
			this(new EncodableSegmentGraph[0]);
		}

		public EncodableSegmentGraphsWithCount(
			final EncodableSegmentGraph ... aSegmentGraphs
			)
		{
			this.mSegmentGraphs = aSegmentGraphs;
			this.mCount = aSegmentGraphs.length;
		}

		public EncodableSegmentGraph[] getSegmentGraphs()
		{
			return this.mSegmentGraphs;
		}

		public int getCount()
		{
			return this.mCount;
		}

		@Override
		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("SGWC(");
			tBuffer.append(this.mCount);
			tBuffer.append(",");
			tBuffer.append(Arrays.toString(this.mSegmentGraphs));
			tBuffer.append(")");

			return tBuffer.toString();
		}
	}

	/**
	 * Segment graph answer; the graphs are null when the JSON had no "segment-graphs" object, and
	 * toSegmentGraphs passes that null on.
	 */
	@XmlRootElement(name = "response")
	public static class EncodableSegmentGraphsWithMessagesResponse
	implements MessageResponse
	{
		@XmlElement(name = "segment-graphs")
		private final EncodableSegmentGraphsWithCount mSegmentGraphs;

		@XmlElementWrapper(name = "messages")
		@XmlElement(name = "message")
		private final String[] mMessages;

		EncodableSegmentGraphsWithMessagesResponse()
		{
			this(null, null);
		}

		public EncodableSegmentGraphsWithMessagesResponse(
			final EncodableSegmentGraphsWithCount aSegmentGraph,
			final String[] aMessages
			)
		{
			this.mSegmentGraphs = aSegmentGraph;

			this.mMessages = aMessages;
		}

		public EncodableSegmentGraphsWithCount getSegmentGraphs()
		{
			return this.mSegmentGraphs;
		}

		@Override
		public String[] getMessages()
		{
			return this.mMessages;
		}

		@Override
		public String toString()
		{
			StringBuilder tBuffer = new StringBuilder();

			tBuffer.append("SGWMR(");
			tBuffer.append(this.mSegmentGraphs);
			tBuffer.append(",");
			tBuffer.append(Arrays.toString(this.mMessages));
			tBuffer.append(")");

			return tBuffer.toString();
		}
	}
}
